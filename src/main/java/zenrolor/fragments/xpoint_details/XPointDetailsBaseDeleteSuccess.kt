/*
 * Forwards the ResponseBody of a successful call to base.deleteSuccess.
 */
package zenrolor.fragments.xpoint_details

import okhttp3.ResponseBody

internal class XPointDetailsBaseDeleteSuccess(private val base: XPointDetailsBase) : Function1<ResponseBody, Unit> {
    override fun invoke(p1: ResponseBody) {
        base.deleteSuccess(p1)
    }
}
