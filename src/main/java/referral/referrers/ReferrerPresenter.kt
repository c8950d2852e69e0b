/*
 * Pairs a referrer with the flag that chooses the row's subtitle text.
 */
package referral.referrers

data class ReferrerPresenter(
    val referrer: Referrer,
    val immediate: Boolean
)
