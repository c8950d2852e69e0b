/*
 * Lets the user pick one of their saved credit cards and pay with it after typing the CVV. The
 * card list is loaded from ShoppingCartRepository in onCreate and shown in a RecyclerView. Row
 * taps travel through a PublishSubject to onItemSelected, which keeps a single card selected. The
 * submit button opens a CVV dialog and then calls pay. A shared inNonCancelableProgress flag
 * blocks back navigation and selection changes while a payment is in flight. The caller gets its
 * answer as an activity result: "success" after a payment, or "requestNewCard" when no usable card
 * exists.
 */
package shopping.cart.activity.payment

import activities.ActivityBase

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.model.CardBrand

import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import retrofit2.HttpException

import shopping.cart.data.CartApiResponse
import shopping.cart.data.CartDataListApiResponse
import shopping.cart.data.CreditCardDataApi
import shopping.cart.data.PaymentMethodDataApi
import shopping.cart.repository.ShoppingCartRepository

import utils.RxHelper

class CreditCardActivity : ActivityBase() {

    private lateinit var adapter: Adapter
    /**
     * Set true only while a payment request is running; the back button, the toolbar's navigation
     * button and onItemSelected all check it.
     */
    private var inNonCancelableProgress = false
    private val disposables = CompositeDisposable()
    /**
     * The same list instance is handed to the adapter, so the ItemHolder objects that
     * onItemSelected changes are the ones the adapter binds.
     */
    private var items: List<ItemHolder> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card)

        // Submit stays hidden until onGetSuccess has a non-empty list, so it can't be pressed
        // before there is anything to select.
        findViewById<MaterialButton>(R.id.buttonSubmit).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        val clearSubject = PublishSubject.create<ItemHolder>()
        adapter = Adapter(clearSubject)
        // Every tap on a row or its radio button arrives here as the tapped ItemHolder; the error
        // handler does nothing.
        disposables.add(clearSubject.subscribe({ onItemSelected(it) }, {}))
        findViewById<RecyclerView>(R.id.recycler).run {
            adapter = this@CreditCardActivity.adapter
            layoutManager = LinearLayoutManager(this@CreditCardActivity)
        }

        findViewById<MaterialButton>(R.id.buttonSubmit).setOnClickListener {
            // Does nothing when no row is selected or the selected method has no card data.
            items.firstOrNull { it.isSelected }?.data ?.cc?.let { promptCvv(it) }
        }

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (!inNonCancelableProgress) finish()
        }

        // Loading starts last, after the adapter and listeners exist, so the callbacks always find
        // them ready.
        ShoppingCartRepository.getCards()?.compose(RxHelper().singleTransformer())
            ?.subscribe({ onGetSuccess(it) }, { onGetError(it) })?.let(disposables::add)
    }

    override fun onBackPressed() {
        if (!inNonCancelableProgress) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Cleared only on the failure paths; after a successful payment the flag stays set until the
     * activity finishes.
     */
    private fun setNonCancelableProgress(show: Boolean) {
        inNonCancelableProgress = show
        if (show) {
            findViewById<MaterialButton>(R.id.buttonSubmit).isEnabled = false
            findViewById<RecyclerView>(R.id.recycler).isClickable = false
        } else {
            findViewById<MaterialButton>(R.id.buttonSubmit).isEnabled = true
            findViewById<RecyclerView>(R.id.recycler).isClickable = true
        }
    }

    private fun promptCvv(cc: CreditCardDataApi) {
        EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "e.g. 954"
        }.let { editCvv ->
            val dialog = AlertDialog.Builder(this)
                .setTitle("CVV")
                .setView(TextInputLayout(this).apply {
                    setPadding(
                        resources.getDimensionPixelOffset(R.dimen.margin_default),
                        resources.getDimensionPixelOffset(R.dimen.margin_large),
                        resources.getDimensionPixelOffset(R.dimen.margin_default),
                        0
                    )
                    addView(editCvv)
                })
                .setPositiveButton(R.string.submit, null)
                .setNegativeButton(R.string.cancel, null)
                .create()
            // The positive button's listener is replaced only once the dialog is shown, because
            // the builder's default listener would dismiss the dialog even on blank input.
            dialog.setOnShowListener {
                val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                    // Starts disabled; the text watcher below enables it as soon as the field
                    // holds a non-blank value.
                    isEnabled = false
                    setOnClickListener {
                        val cvv = editCvv.text.toString()
                        if (cvv.isBlank()) {
                            editCvv.requestFocus()
                            return@setOnClickListener
                        }
                        // The dialog is dismissed before the request starts, so the card and CVV
                        // are sent only once per confirmed entry.
                        dialog.dismiss()
                        pay(cc.id, cvv)
                    }
                }
                editCvv.doAfterTextChanged { cvv -> positive.isEnabled = !cvv.isNullOrBlank() }
            }
            dialog.show()
        }
    }

    /**
     * Turns on the non-cancelable state, then sends the card id and CVV; the result goes to
     * onSubmitSuccess or onSubmitError.
     */
    internal fun pay(cardId: String?, cvv: String?) {
        setNonCancelableProgress(true)
        ShoppingCartRepository.payViaCreditCard(cardId, cvv)
            ?.compose(RxHelper().singleTransformer())
            ?.subscribe({ onSubmitSuccess(it) }, { onSubmitError(it) })
            ?.let(disposables::add)
    }

    private fun onSubmitSuccess(resp: CartApiResponse) {
        // A successful response shows a dialog that can't be cancelled, so the only way out is
        // Close, which returns RESULT_OK with "success" and finishes.
        if (resp.success) {
            MaterialAlertDialogBuilder(this)
                .setMessage("Your payment has been processed successfully.")
                .setCancelable(false)
                .setPositiveButton(R.string.close) { _, _ ->
                    val intent = Intent().apply {
                        putExtra("success", true)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                .create()
                .show()
            return
        }

        setNonCancelableProgress(false)
        // A server message wins over the code, e.g. errorMessage null and errorCode 5 gives
        // "Failed with error code: 5".
        val errorDesc = resp.errorMessage?.let { "Failed with error: $it" }
            ?: "Failed with error code: ${resp.errorCode}"
        MaterialAlertDialogBuilder(this)
            .setMessage(errorDesc)
            .setPositiveButton(R.string.close, null)
            .create()
            .show()
    }

    private fun onSubmitError(error: Throwable?) {
        setNonCancelableProgress(false)

        // Network failures, HTTP errors and everything else each map to their own string; the
        // activity stays open so the user can retry.
        val errorDesc = when (error) {
            is UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            else -> getString(R.string.unknown_error)
        }
        MaterialAlertDialogBuilder(this)
            .setMessage(errorDesc)
            .setPositiveButton(R.string.close, null)
            .create()
            .show()
    }

    /**
     * Keeps at most one row selected. Example: items A (selected) and B, tap B: A is cleared and
     * row 0 redrawn, then B is set and row 1 redrawn. Tapping the row that is already selected
     * changes nothing.
     */
    private fun onItemSelected(item: ItemHolder) {
        if (inNonCancelableProgress) return
        if (item.isSelected) return

        items.indexOfFirst { it.isSelected }.let {
            if (it >= 0) {
                items[it].isSelected = false
                adapter.notifyItemChanged(it)
            }
        }
        item.isSelected = true
        // The lookup runs after isSelected is set, so it matches by the updated data-class
        // equality and finds the same object in the list.
        items.indexOf(item).let {
            if (it >= 0) adapter.notifyItemChanged(it)
        }
    }

    private fun onGetSuccess(response: CartDataListApiResponse<PaymentMethodDataApi>) {
        if (!response.success) {
            // The failure is wrapped in a plain Exception, which onGetError maps to its else
            // branch, so the dialog shows the generic unknown-error text.
            onGetError(Exception(response.errorMessage ?: getString(R.string.unknown_error)))
            return
        }

        findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE

        // Only cards with a billing address and known last digits can be shown
        val list = response.data
            ?.filter { it.cc?.address != null && it.cc?.last4 != null }
            ?.map { ItemHolder(data = it, isSelected = it.isDefault) }
        // With no usable card, the activity returns RESULT_OK carrying "requestNewCard" instead of
        // showing an empty list.
        if (list.isNullOrEmpty()) {
            val intent = Intent().apply {
                putExtra("requestNewCard", true)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }

        items = list
        adapter.submitList(items)
        findViewById<MaterialButton>(R.id.buttonSubmit).visibility = View.VISIBLE
    }

    /**
     * Loading failures leave nothing to pay with, so Close on this dialog finishes the activity.
     */
    private fun onGetError(error: Throwable) {
        val errorDesc = when (error) {
            is java.net.UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            else -> getString(R.string.unknown_error)
        }
        MaterialAlertDialogBuilder(this)
            .setMessage(errorDesc)
            .setPositiveButton(R.string.close) { _, _ -> finish() }
            .create()
            .show()
    }

    /**
     * isSelected is a var and part of equals, so changing it also changes equality and DiffUtil
     * content checks.
     */
    private data class ItemHolder(
        val data: PaymentMethodDataApi,
        var isSelected: Boolean = false
    )

    private class Adapter(
        private val clearSubject: PublishSubject<ItemHolder>
    ) : ListAdapter<ItemHolder, ViewHolder>(diffCallback) {

        companion object {
            /**
             * Rows count as the same item when their payment-method ids match; their contents
             * count as the same only when the whole ItemHolder, selection included, is equal.
             */
            private val diffCallback = object : DiffUtil.ItemCallback<ItemHolder>() {
                override fun areItemsTheSame(old: ItemHolder, new: ItemHolder): Boolean {
                    return old.data.id == new.data.id
                }

                override fun areContentsTheSame(old: ItemHolder, new: ItemHolder): Boolean {
                    return old == new
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_credit_cardt_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // clear runs before every bind, so a recycled view drops the previous row's text,
            // check state and click listeners.
            getItem(position)?.let {
                holder.clear()
                holder.bindTo(it, clearSubject)
            }
        }
    }

    private class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        val container = view
        val image = view.findViewById<ImageView>(mlib.R.id.image)
        val title = view.findViewById<TextView>(mlib.R.id.title)
        val description = view.findViewById<TextView>(net.talrolor.calldoctors.R.id.description)
        val total = view.findViewById<TextView>(R.id.total)
        val radio = view.findViewById<RadioButton>(mlib.R.id.radio)

        /**
         * The !! calls rely on onGetSuccess having filtered out every card without an address or
         * last4. Row and radio taps both send the same item to the subject.
         */
        fun bindTo(item: ItemHolder, selectSubject: PublishSubject<ItemHolder>) {
            val cc = item.data.cc!!
            val address = cc.address!!
            title.text = "**** **** **** ${cc.last4}"
            val brand = CardBrand.fromCode(cc.type)
            description.text = brand.displayName
            image.setImageDrawable(title.context.resources.getDrawable(brand.icon))
            // trim removes the space when one name part is empty, e.g. firstName "" and lastName
            // "Lee" gives "Lee".
            total.text = "${address.firstName} ${address.lastName}".trim()
            radio.isChecked = item.isSelected
            container.setOnClickListener { selectSubject.onNext(item) }
            radio.setOnClickListener { selectSubject.onNext(item) }
        }

        /**
         * The image is not reset here; bindTo always sets a new drawable.
         */
        fun clear() {
            title.text = ""
            description.text = ""
            total.text = ""
            radio.isChecked = false
            container.setOnClickListener(null)
            radio.setOnClickListener(null)
        }
    }

    companion object {

        /**
         * Launches the screen for a result; the returned Intent carries either the "success" or
         * the "requestNewCard" boolean extra.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(startIntent(context), requestCode)
        }

        private fun startIntent(context: Context): Intent {
            return Intent(context, CreditCardActivity::class.java)
        }
    }
}
