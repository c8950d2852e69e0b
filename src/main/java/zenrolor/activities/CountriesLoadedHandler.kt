/*
 * Stores the loaded countries on the activity and, if the activity already holds a country code,
 * puts the matching country's name and two-letter code into the view model. The two-letter code
 * takes priority, and the three-letter code is used only when the two-letter one is empty.
 */
package zenrolor.activities

import zenrolor.models.Country

internal class CountriesLoadedHandler(private val activity: CreateXPointActivityBase) : (List<Country>) -> Unit {
    override fun invoke(countries: List<Country>) {
        activity.countryList = countries

        if (activity.countryCodeTwoLetter.isNotEmpty()) {
            val country = activity.countryList?.firstOrNull { it.codeTwoLetter == activity.countryCodeTwoLetter }

            // When nothing matches, the view model keeps its earlier country values.
            if (country !== null) {
                activity.viewModel.country.value = country.name
                activity.viewModel.countryCode = country.codeTwoLetter
            }
        } else if (activity.countryCodeThreeLetter.isNotEmpty()) {
            val country = activity.countryList?.firstOrNull { it.codeThreeLetter == activity.countryCodeThreeLetter }

            if (country !== null) {
                activity.viewModel.country.value = country.name
                // The view model always gets the two-letter code, even when the match was found by
                // the three-letter code.
                activity.viewModel.countryCode = country.codeTwoLetter
            }
        }
    }
}
