/*
 * Shows feedback to the user. Plain text appears as a long Snackbar. A Retrofit HttpException
 * becomes a short Snackbar with a Details action that opens a dialog holding the full text and a
 * copy button. showAlert builds a Material dialog from many alias parameters, and showSettings
 * offers a Snackbar that jumps to the app's system settings page. The showMessage and showSettings
 * entry points do nothing when given a null view, so callers can pass a view that may already be
 * gone.
 */
package utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.talrolor.xmap.R
import retrofit2.HttpException

object MessageUtils {

    /**
     * Key under which the server puts its message in a JSON error body.
     */
    private const val keyError = "error"

    fun showMessage(view: View?, msg: String) {
        if (view == null) return
        showSimpleMessage(view, msg)
    }

    /**
     * Picks what to show from the kind of error. HTTP errors are parsed for a server message and
     * always get a Details action. Any other throwable gets a plain Snackbar.
     */
    fun showMessage(view: View?, error: Throwable, defaultErrorMsg: String) {
        if (view == null) return

        if (error is HttpException) {
            // An absent response or error body becomes an empty string. Gson parses that to null,
            // so the code falls through to the status-code checks.
            val errString = error.response()?.errorBody()?.string() ?: ""
            try {
                val type = object : TypeToken<HashMap<String, Any>>() {}.type
                val jsonMap = Gson().fromJson<java.util.HashMap<String, Any>>(errString, type)
                // For a body of {"error":"Invalid code"}, the Snackbar shows defaultErrorMsg and
                // the Details dialog shows Invalid code. An "error" value that is not a string,
                // such as a number or an object, is ignored here.
                if (jsonMap != null && jsonMap.containsKey(keyError) && jsonMap[keyError] is String) showDetailedMessage(view, defaultErrorMsg, jsonMap[keyError] as String)
                else if (error.code() == 503) {
                    val shortMsg = view.context.getString(R.string.server_not_responding)
                    showDetailedMessage(view, shortMsg, shortMsg + "  " + error.message)
                } else showDetailedMessage(view, "Error " + error.message, "Error " + error.message)

            } catch (ee: Exception) {
                ee.printStackTrace()
                showDetailedMessage(view, defaultErrorMsg, errString)
            }
        } else {
            // Non-HTTP errors get no Details action, and a null message falls back to
            // defaultErrorMsg.
            val errMsg = error.message
            showSimpleMessage(view, errMsg ?: defaultErrorMsg)
        }
    }

    /**
     * Callers name the same few roles differently, so each role takes several names; a later name
     * defaults to the one before it, and the last of each group is used. Positional callers fill
     * title, msg, the three button texts, the listener, isCancelable and msgSpanned in that order.
     * A null title shows the product name.
     */
    fun showAlert(
        context: Context,
        title: String? = null,
        msg: String = "",
        positiveBtnId: Int = android.R.string.ok,
        negativeBtnId: Int? = null,
        neutralBtnId: Int? = null,
        commonListener: DialogInterface.OnClickListener? = null,
        isCancelable: Boolean = true,
        msgSpanned: CharSequence? = null,
        message: String = msg,
        positiveButtonRes: Int = positiveBtnId,
        positiveText: Int = positiveButtonRes,
        btn1: Int = positiveText,
        declineButtonTitle: Int = btn1,
        negativeButtonRes: Int? = negativeBtnId,
        negBtnId: Int? = negativeButtonRes,
        negativeText: Int? = negBtnId,
        negativeButton: Int? = negativeText,
        negativeTitle: Int? = negativeButton,
        btn2: Int? = negativeTitle,
        mainButtonTitle: Int? = btn2,
        neutralButtonRes: Int? = neutralBtnId,
        neutralText: Int? = neutralButtonRes,
        actionNeutral: Int? = neutralText,
        listener: DialogInterface.OnClickListener? = commonListener,
        rcListener: DialogInterface.OnClickListener? = listener,
        clickListener: DialogInterface.OnClickListener? = rcListener,
        buttonClickListener: DialogInterface.OnClickListener? = clickListener,
        onClickListener: DialogInterface.OnClickListener? = buttonClickListener,
        onClick: DialogInterface.OnClickListener? = onClickListener,
        actionListener: DialogInterface.OnClickListener? = onClick,
        positiveOnclickListener: DialogInterface.OnClickListener? = actionListener,
        buttonPositiveAction: DialogInterface.OnClickListener? = positiveOnclickListener,
        actionPositive: DialogInterface.OnClickListener? = buttonPositiveAction,
        cancelable: Boolean = isCancelable,
        spannableString: CharSequence? = msgSpanned,
        linkClickableText: CharSequence? = spannableString,
        successCreatedMessage: CharSequence? = linkClickableText,
    ) {
        // A null title is replaced by the product name string, and Spanned text in
        // successCreatedMessage takes priority over the plain message.
        val alertDialogBuilder = MaterialAlertDialogBuilder(context)
            .setTitle(title ?: context.getString(R.string.product_name))
            .setMessage(successCreatedMessage ?: message)
            .setCancelable(cancelable)
        // One listener serves all three buttons, so a custom listener must tell them apart by its
        // which argument. With no listener, every button just dismisses the dialog.
        val alertListener = actionPositive ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        alertDialogBuilder.setPositiveButton(declineButtonTitle, alertListener)
        // Negative and neutral buttons are added only when a text resource was given under one of
        // their names.
        if (mainButtonTitle != null) alertDialogBuilder.setNegativeButton(mainButtonTitle, alertListener)
        if (actionNeutral != null) alertDialogBuilder.setNeutralButton(actionNeutral, alertListener)
        alertDialogBuilder.create().show()
    }

    /**
     * The Snackbar action opens this app's system details screen, addressed by a package: Uri.
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an Activity.
     */
    fun showSettings(msg: String, view: View?) {
        if (view == null) return
        Snackbar.make(view, msg, BaseTransientBottomBar.LENGTH_LONG)
            .setAction(bundle.R.string.settings) {
                val context = it.context
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            }
            .show()
    }

    /**
     * Shows a long Snackbar with no action, used for plain text and for non-HTTP errors.
     */
    private fun showSimpleMessage(
        view: View,
        msg: String
    ) {
        Snackbar.make(view, msg, BaseTransientBottomBar.LENGTH_LONG)
            .show()
    }

    /**
     * display details via an [android.app.Dialog]
     */
    private fun showDetailedMessage(
        view: View,
        shortMsg: String,
        detailedMsg: String
    ) {
        // The Snackbar shows only the short text. Each tap on Details builds a new dialog from the
        // view's context with detailedMsg as its body.
        val snackBar = Snackbar.make(view, shortMsg, BaseTransientBottomBar.LENGTH_LONG)
        // Both dialog buttons share this listener. Close only dismisses the dialog. Copy dismisses
        // it and then sends the text shown in the dialog's standard message view to
        // Utils.setClipboard. Nothing is copied if the dialog is not an AlertDialog or that view
        // is not found as a MaterialTextView.
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) return@OnClickListener
            val alertDialog = dialog as? AlertDialog
            if (alertDialog != null) {
                val tvMessage: MaterialTextView? = alertDialog.findViewById(android.R.id.message)
                if (tvMessage != null) Utils.setClipboard(alertDialog.context, tvMessage.text.toString())
            }
        }
        snackBar.setAction(R.string.details) {
            val alertDialog = MaterialAlertDialogBuilder(view.context)
                .setTitle(view.context.getString(R.string.product_name))
                .setMessage(detailedMsg)
                .setPositiveButton(R.string.close, dialogClickListener)
                .setNegativeButton(android.R.string.copy, dialogClickListener)
                .create()
            alertDialog.show()
        }.show()
    }
}
