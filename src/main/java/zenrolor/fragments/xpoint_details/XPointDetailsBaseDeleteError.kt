/*
 * Forwards a Throwable to base.deleteError, for use as an error callback.
 */
package zenrolor.fragments.xpoint_details

internal class XPointDetailsBaseDeleteError(private val base: XPointDetailsBase) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        base.deleteError(p1)
    }
}
