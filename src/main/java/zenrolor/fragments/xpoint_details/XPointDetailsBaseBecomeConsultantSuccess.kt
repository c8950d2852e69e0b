/*
 * Success callback for the consult request that XPointDetailsBaseBecomeConsultantClick subscribes
 * through XPointDetailsBaseConsumerAdapter.
 */
package zenrolor.fragments.xpoint_details

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Passes a successful become-consultant response to base.onConsultSuccess.
 */
internal class XPointDetailsBaseBecomeConsultantSuccess(private val base: XPointDetailsBase) : Function1<Response<ResponseBody>, Unit> {
    override fun invoke(p1: Response<ResponseBody>) {
        // Hands over the whole Response, status included, not just its body.
        base.onConsultSuccess(p1)
    }
}
