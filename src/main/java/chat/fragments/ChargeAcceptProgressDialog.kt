/*
 * Shows a non-cancelable loading dialog that, once on screen, fetches the balance from
 * Repository.MyArea and passes it with the stored message to the success callback, or passes the
 * error to the failure callback. Callers must build it with a message and register both callbacks
 * through onAcceptOk and onAcceptError before it shows, because reading an unset lateinit field
 * throws. The subscription is kept so onDestroy can dispose it.
 */
package chat.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import entities.data.applications.Balance
import entities.data.message.Message
import io.reactivex.disposables.Disposable
import net.talrolor.xmap.R
import utils.Repository
import utils.RxHelper

class ChargeAcceptProgressDialog() : DialogFragment(), DialogInterface.OnShowListener {

    private lateinit var message: Message

    /**
     * The framework uses the empty constructor when it recreates the fragment, so only this one
     * sets the message.
     */
    constructor(message: Message) : this() {
        this.message = message
    }

    private lateinit var onSuccess: (message: Message, balance: Balance) -> Unit
    private lateinit var onError: (ex: Throwable) -> Unit
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the framework recreates has lost its message and callbacks, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_progress, null)

        view.findViewById<MaterialTextView>(R.id.progress_title).setText(R.string.loading)

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(view)
            .create()

        // The request starts only when the dialog becomes visible, not when it is built.
        dialog.setOnShowListener(this)

        return dialog
    }

    override fun onShow(dialog: DialogInterface) {
        check()
    }

    override fun onDestroy() {

        // Disposing keeps a pending request from calling back after the fragment is destroyed.
        disposable?.dispose()

        super.onDestroy()
    }

    private fun check() {
        Repository.MyArea.getInstance().getBalance()
            .compose(RxHelper().singleTransformer())
            .subscribe(::onOk, ::OnFail)
            .also { disposable = it }
    }

    private fun onOk(balance: Balance) {
        // The result may arrive after state is saved, so this dismiss avoids the state-loss
        // exception.
        dismissAllowingStateLoss()
        onSuccess(message, balance)

    }

    private fun OnFail(ex: Throwable) {
        dismissAllowingStateLoss()
        onError(ex)
    }

    fun onAcceptOk(onSuccess: (message: Message, balance: Balance) -> Unit) {
        this.onSuccess = onSuccess
    }

    fun onAcceptError(onError: (ex: Throwable) -> Unit) {
        this.onError = onError
    }

}
