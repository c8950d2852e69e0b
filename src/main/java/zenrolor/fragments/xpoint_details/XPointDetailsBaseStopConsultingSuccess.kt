/*
 * Adapts XPointDetailsBase.stopConsultingSuccess to a one-argument function, which
 * XPointDetailsBaseStopConsultingClick wraps in XPointDetailsBaseConsumerAdapter as the request's
 * success consumer.
 */
package zenrolor.fragments.xpoint_details

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Passes a successful stop-consulting response to base.stopConsultingSuccess.
 */
internal class XPointDetailsBaseStopConsultingSuccess(private val base: XPointDetailsBase) : Function1<Response<ResponseBody>, Unit> {
    override fun invoke(p1: Response<ResponseBody>) {
        base.stopConsultingSuccess(p1)
    }
}
