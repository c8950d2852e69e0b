/*
 * Shows a dialog where the user pastes a map link, and passes the latitude and longitude read from
 * it to a callback. The view is inflated once, lazily, and reused. create detaches that view from
 * any earlier parent before building a new AlertDialog, so create can be called more than once.
 * The confirm button parses the text, calls the callback with the coordinates or with zeros and an
 * error message, then dismisses the dialog. The close button only dismisses it.
 */
package fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import net.talrolor.xmap.R

class AlertDialogGoogleLink(context: Context) {

    private val dialogView: View by lazy {
        LayoutInflater.from(context)
            .inflate(
                R.layout.layout_alert_dialog_google_link,
                null
            )
    }
    private val builder: MaterialAlertDialogBuilder =
        MaterialAlertDialogBuilder(context)
            .setView(dialogView)
    /**
     * Set by create and read by both click listeners, so they dismiss the dialog built by the
     * latest create call.
     */
    private var dialog: AlertDialog? = null
    private val negativeButton: AppCompatImageButton by lazy {
        dialogView.findViewById<AppCompatImageButton>(R.id.btn_close)
    }
    private val btnConfirm: MaterialButton by lazy {
        dialogView.findViewById(R.id.btnConfirm)
    }
    private val textUrlGoogle: TextInputEditText by lazy {
        dialogView.findViewById(R.id.text_input_coordinate)
    }

    fun create(onConfirmFunc: (latitude: Double, longitude: Double, error: String?) -> Unit): AlertDialog {
        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
        dialog = builder.create()
        negativeButton.setOnClickListener {
            dialog?.dismiss()
        }
        btnConfirm.setOnClickListener {
            onConfirm(onConfirmFunc)
            dialog?.dismiss()
        }
        return dialog!!
    }

    private fun onConfirm(
        onConfirmFunc: (latitude: Double, longitude: Double, error: String?) -> Unit
    ) {
        //https://www.google.com/maps/@4.815251,14.6072335,6z
        val url = textUrlGoogle.text
        if (url.isNullOrEmpty()) {
            onConfirmFunc(
                .0, .0,
                "Failed to parse link!"
            )
            return
        }
        // The last '@' is used, so any earlier '@' characters in the link are skipped.
        val lastPoint = url.lastIndexOf("@")
        if (lastPoint == -1) {
            onConfirmFunc(
                .0, .0,
                "Failed to parse link!"
            )
            return
        }
        // end is an offset from the '@', not an index into url. For "@1,2,3z" with '@' at index 0,
        // end is 6, and the slice below runs from index 1 up to 6, giving "1,2,3".
        val end = url.subSequence(lastPoint, url.length).indexOf("z")
        if (end == -1) {
            onConfirmFunc(
                .0, .0,
                "Failed to parse link!"
            )
            return
        }
        // "@4.815251,14.6072335,6z" gives "4.815251,14.6072335,6", three parts; the zoom part must
        // be present, and the first two must be numbers.
        val coordinates = url.subSequence(lastPoint + 1, lastPoint + end).split(",")
        // Each confirm makes exactly one callback call: either both parsed numbers with a null
        // error, or zeros with the error text.
        val latitude = coordinates[0].toDoubleOrNull()
        val longitude = coordinates.getOrNull(1)?.toDoubleOrNull()
        if (coordinates.size >= 3 && latitude != null && longitude != null) onConfirmFunc(
            latitude,
            longitude,
            null
        )
        else onConfirmFunc(
            .0, .0,
            "Failed to parse link!"
        )
    }
}
