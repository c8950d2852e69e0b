/*
 * Dialog that asks for an amount of funds and enables its continue button only for values of at
 * least 10. On continue it adds a funds item to the shopping cart and opens the cart screen on
 * success. While the request runs, a progress bar shows and the dialog cannot be cancelled. Errors
 * hide the progress, show a message and make the dialog cancellable again. The request
 * subscription is kept so onDestroy can dispose it.
 */
package shopping.cart.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import shopping.cart.activity.ShoppingCartActivity
import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.ShoppingCartDataApi
import shopping.cart.repository.ShoppingCartRepository

import utils.MessageUtils
import utils.RxHelper

class AddFundsDialog : DialogFragment() {

    /**
     * Holds the add-to-cart subscription; it is null before any request and when no request could
     * be started.
     */
    private var disposable: Disposable? = null

    private lateinit var progress: ProgressBar
    private lateinit var amount: EditText
    private lateinit var next: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_add_funds, container, false)

        progress = view.findViewById(R.id.progress)
        amount = view.findViewById(R.id.input)
        next = view.findViewById(R.id.continue_button)

        progress.visibility = View.INVISIBLE
        // The button starts disabled because the input is empty until the watcher below enables
        // it.
        next.isEnabled = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Text that doesn't parse as a number counts as 0.0. So "abc" and "9.5" disable
                // the button, while "10" enables it.
                next.isEnabled = !charSequence.isNullOrBlank() && (charSequence?.toString()?.toDoubleOrNull() ?: 0.0) >= 10
            }
        })
        next.setOnClickListener {
            // If the text does not parse, the let is skipped and nothing is sent.
            amount.text.toString().toDoubleOrNull()?.let(this::addToCart)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        focusInput(amount)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Asks for the keyboard to be shown when the dialog window appears; onResume also focuses
        // the input.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    override fun onDestroy() {
        // Disposing stops result callbacks from reaching a fragment that is being destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun addToCart(amount: Double) {
        progress.visibility = View.VISIBLE
        // Blocks back presses and outside taps while the request is in flight; onAddError restores
        // this.
        isCancelable = false
        // Without an access token the repository returns null, so no request is made,
        // disposable becomes null and the state is restored as after an error.
        disposable = ShoppingCartRepository.addUploadFundsItem(amount)?.compose(RxHelper().singleTransformer())?.subscribe(::onAddSuccess, ::onAddError)
        if (disposable == null) onAddError(null)
    }

    private fun onAddSuccess(@Suppress("UNUSED_PARAMETER") response: CartDataApiResponse<ShoppingCartDataApi>?) {
        // Uses the state-loss-tolerant dismiss because the result may arrive after the fragment's
        // state was saved.
        dismissAllowingStateLoss()
        context?.let { startActivity(ShoppingCartActivity.startIntent(it)) }
    }

    private fun onAddError(error: Throwable?) {
        progress.visibility = View.INVISIBLE
        // A failed host lookup is shown as a connection message. A null error comes from addToCart
        // when no request was made.
        if (error is UnknownHostException) {
            MessageUtils.showMessage(view, error, "No internet connection")
        } else if (error != null) {
            MessageUtils.showMessage(view, error, getString(R.string.unknown_error))
        } else {
            MessageUtils.showMessage(view, getString(R.string.unknown_error))
        }
        isCancelable = true
    }

    private fun focusInput(input: EditText) {
        // Returns without focusing if the view is not yet created or already gone.
        val v = view ?: return
        input.requestFocus()
        val service = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

}
