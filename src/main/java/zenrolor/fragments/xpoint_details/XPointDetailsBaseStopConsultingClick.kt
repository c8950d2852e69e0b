/*
 * Posts a stop-consulting request for the point shown by base when a dialog button fires; success
 * and failure each go to their own handler.
 */
package zenrolor.fragments.xpoint_details

import android.content.DialogInterface

import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository
import utils.RxHelper

internal class XPointDetailsBaseStopConsultingClick(private val base: XPointDetailsBase) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(d: DialogInterface, wh: Int) {
        // Uses the same body as the consult request, with xpointid mapped to base.applicationId.
        val params = Gson().toJson(mapOf("xpointid" to base.applicationId))
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json"), params
        )
        // The Disposable is kept in base.disposables.
        Repository.MyArea.getInstance().stopConsulting(body).compose(RxHelper().singleTransformer())
            .subscribe(XPointDetailsBaseConsumerAdapter(XPointDetailsBaseStopConsultingSuccess(base)), XPointDetailsBaseConsumerAdapter(XPointDetailsBaseStopConsultingError(base))).let(base.disposables::add)
    }
}
