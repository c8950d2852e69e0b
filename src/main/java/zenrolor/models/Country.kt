/*
 * Country with letter and numeric codes and a name; Gson reads codes from snake_case keys.
 */
package zenrolor.models

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("two_letter") val codeTwoLetter: String,
    @SerializedName("three_letter") val codeThreeLetter: String,
    @SerializedName("three_digit") val codeThreeDigit: Int,
    val name: String
)
