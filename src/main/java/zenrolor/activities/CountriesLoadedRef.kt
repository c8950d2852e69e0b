/*
 * Passes each loaded country list unchanged to the wrapped CountriesLoadedHandler.
 */
package zenrolor.activities

import zenrolor.models.Country

internal class CountriesLoadedRef(private val handler: CountriesLoadedHandler) : (List<Country>) -> Unit {
    override fun invoke(countries: List<Country>) = handler.invoke(countries)
}
