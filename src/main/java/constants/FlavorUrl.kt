/*
 * Holds the reseller identifier plus base and API URLs, which share one host.
 */
package constants

object FlavorUrl {
    const val resellerIdentifier = "reseller-portal.example"

    const val baseUrl = "https://reseller-portal.example/"

    const val baseApiUrl = "https://reseller-portal.example/"
}
