/*
 * Reads the raw country_codes resource as text and parses it with Gson into a list of countries.
 */
package zenrolor.activities

import com.google.gson.Gson
import net.talrolor.xmap.R
import zenrolor.models.Country

internal class LoadCountriesFromJson(private val activity: CreateXPointActivityBase) : () -> List<Country> {
    override fun invoke() : List<Country> {
        // The use call closes the reader even if reading throws.
        val jsonText = activity.resources.openRawResource(R.raw.country_codes).bufferedReader().use { it.readText() }

        return Gson().fromJson(jsonText, CountryListType().type)
    }
}
