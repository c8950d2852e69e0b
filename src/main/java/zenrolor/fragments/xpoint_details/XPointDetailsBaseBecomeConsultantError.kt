/*
 * Error handler of the consult request that passes the Throwable to base.onConsultError.
 */
package zenrolor.fragments.xpoint_details

internal class XPointDetailsBaseBecomeConsultantError(private val base: XPointDetailsBase) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        base.onConsultError(p1)
    }
}
