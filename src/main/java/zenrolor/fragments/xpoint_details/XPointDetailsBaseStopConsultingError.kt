/*
 * Shares the consult error path, so any failure goes to base.onConsultError.
 */
package zenrolor.fragments.xpoint_details

internal class XPointDetailsBaseStopConsultingError(private val base: XPointDetailsBase) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        base.onConsultError(p1)
    }
}
