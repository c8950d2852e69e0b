/*
 * Dialog button listener with an empty body, so clicking the button just closes the dialog.
 */
package posts

import android.content.DialogInterface

internal object DismissNetworkErrorListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
