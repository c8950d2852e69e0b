/*
 * Singleton that passes each error straight to CountriesLoadFailureLogger.
 */
package zenrolor.activities

internal object CountriesLoadFailureRef : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = CountriesLoadFailureLogger.invoke(error)
}
