/*
 * Dialog button handler that hands the saved XPoint details back to the calling activity and
 * advances to the next page.
 */
package zenrolor.fragments.create_xpoint

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

import zenrolor.enums.VideoUploadStatus
import zenrolor.models.XPointDetails

internal class XPointStepVirtualStoreFragmentClickListener(private val xPointDetails: XPointDetails, private val fragment: XPointStepVirtualStoreFragment, private val status: VideoUploadStatus) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val intent = Intent()
        intent.putExtra("key_x_point_details", xPointDetails)

        // Each call is skipped when its receiver is null, and the pressed button index is ignored.
        fragment.activity?.setResult(Activity.RESULT_OK, intent)

        fragment.xPointFragmentsListener?.goToNextPage()
    }
}
