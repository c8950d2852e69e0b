/*
 * Delegates to the wrapped LoadCountriesFromJson and returns its country list.
 */
package zenrolor.activities

import zenrolor.models.Country

internal class LoadCountriesRef(private val loader: LoadCountriesFromJson) : () -> List<Country> {
    override fun invoke() : List<Country> = loader.invoke()
}
