/*
 * Shows the user's shopping cart, lets them remove items, and hands checkout to a credit card,
 * PayPal or Stripe screen, or completes a zero-total order directly. onCreate wires the views and
 * a PublishSubject that carries clear-button taps from the list adapter to onClearItemSelected,
 * then calls fetchCart. Each repository call (fetch, delete, free order) ends in updateCart or an
 * error dialog. updateCart stores totalAmount, which decides both the pay button's path and
 * whether PayPal and Stripe are visible. Payment screens report back through onActivityResult, and
 * a successful payment is passed on to the caller as RESULT_OK with a "success" extra before this
 * activity finishes.
 */
package shopping.cart.activity

import activities.ActivityBase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.net.UnknownHostException

import net.talrolor.xmap.R

import retrofit2.HttpException

import shopping.cart.activity.payment.CreditCardActivity
import shopping.cart.activity.payment.NewCreditCardActivity
import shopping.cart.activity.payment.PayPalActivity
import shopping.cart.activity.payment.StripeActivity
import shopping.cart.data.CartApiResponse
import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.CartItemDataApi
import shopping.cart.data.ShoppingCartDataApi
import shopping.cart.repository.ShoppingCartRepository

import utils.RxHelper

class ShoppingCartActivity : ActivityBase() {
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: Adapter
    private lateinit var total: TextView
    private lateinit var infoText: TextView
    private lateinit var pay: Button
    private lateinit var paypal: TextView
    private lateinit var stripe: TextView
    private lateinit var progress: View
    private lateinit var content: View
    private lateinit var topContent: View
    private lateinit var bottomContent: View
    /**
     * Holds every subscription this screen makes so onDestroy can dispose them together; by
     * RxJava's rules, anything added after that is disposed immediately.
     */
    private val disposables = CompositeDisposable()
    private var items: List<CartItemDataApi> = emptyList()
    /**
     * Amount from the last non-empty cart response, reset to 0.0 when the cart is empty or
     * missing; the pay button compares it against 0.0 to choose card payment or the free-order
     * path.
     */
    private var totalAmount: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)
        total = findViewById(R.id.total)
        infoText = findViewById(mlib.R.id.text)
        progress = findViewById(net.talrolor.calldoctors.R.id.progress)
        content = findViewById(mlib.R.id.content)
        topContent = findViewById(R.id.top_content)
        bottomContent = findViewById(R.id.bottom_content)
        // Adapter rows push the item whose clear button was tapped into this subject, and
        // onClearItemSelected turns each emission into a delete request; nothing in this class
        // completes the subject, so the subscription lives until onDestroy.
        val subject = PublishSubject.create<CartItemDataApi>()
        adapter = Adapter(subject)
        disposables.add(subject.subscribe(
                this::onClearItemSelected,
                this::onItemError
        ))
        recycler = findViewById(bundle.R.id.recycler)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this)
        pay = findViewById(R.id.pay_button)
        paypal = findViewById(R.id.paypal_button)
        stripe = findViewById(R.id.stripe_button)
        // Example: a totalAmount of 25.0 opens the card screen, while a cart with items but an
        // amount of 0.0 is closed out by finishFreeOrder without any payment screen.
        pay.setOnClickListener {
            if (totalAmount > 0.0) {
                creditCardPay()
            } else {
                finishFreeOrder()
            }
        }
        paypal.setOnClickListener { paypalPay() }
        stripe.setOnClickListener { stripePay() }
        // Content stays hidden until the first cart response; updateItems shows it only when there
        // are items.
        content.visibility = View.GONE

        findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar).
                setNavigationOnClickListener {
                    finish()
                }

        fetchCart()
    }

    /**
     * For all four payment request codes, a result other than RESULT_OK is ignored, so after a
     * cancel the cart is neither reloaded nor closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CREDIT_CARD_RESULT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The card screen can ask for a new card instead of paying; that launches
                    // NewCreditCardActivity, whose result comes back under NEW_CREDIT_CARD_RESULT.
                    if (data?.getBooleanExtra("requestNewCard", false) == true) {
                        NewCreditCardActivity.start(this, NEW_CREDIT_CARD_RESULT)
                    } else if (data?.getBooleanExtra("success", false) == true) {
                        // Passes the success flag on to whoever started this screen before closing
                        // it.
                        Intent().apply {
                            putExtra("success", true)
                        }.also { resultIntent ->
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                        finish()
                    } else {
                        // Neither flag set: reload the cart so the list and total match the
                        // server's current state.
                        fetchCart()
                    }
                }
            }

            NEW_CREDIT_CARD_RESULT -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data?.getBooleanExtra("success", false) == true) {
                        Intent().apply {
                            putExtra("success", true)
                        }.also { resultIntent ->
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                        finish()
                    } else {
                        fetchCart()
                    }
                }
            }

            STRIPE_RESULT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing result intent shows nothing. Only the literal status "fail" counts
                    // as a failure; any other value, including none, is reported as a successful
                    // payment.
                    data?.let {
                        if (StripeActivity.resultStatus(it) == "fail") {
                            val message = "Failed checkout via Stripe, reason: " +
                                    StripeActivity.resultMessage(it)
                            MaterialAlertDialogBuilder(this)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.close) { _, _ ->
                                        fetchCart()
                                    }
                                    .create().
                                    show()
                        } else {
                            MaterialAlertDialogBuilder(this)
                                    .setMessage("Your payment has been processed successfully.")
                                    .setPositiveButton(R.string.close) { _, _ ->
                                        Intent().apply {
                                            putExtra("success", true)
                                        }.also { resultIntent ->
                                            setResult(Activity.RESULT_OK, resultIntent)
                                        }
                                        finish()
                                    }
                                    .create().
                                    show()
                        }
                    }
                }
            }

            PAYPAL_RESULT -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // Same handling as the Stripe branch: "fail" shows the reason and reloads
                        // the cart when the dialog closes, and any other status reports success
                        // and finishes with a "success" result.
                        if (PayPalActivity.resultStatus(it) == "fail") {
                            val message = "Failed checkout via Paypal, reason: " +
                                    PayPalActivity.resultMessage(it)
                            MaterialAlertDialogBuilder(this)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.close) { _, _ ->
                                        fetchCart()
                                    }
                                    .create().
                                    show()
                        } else {
                            MaterialAlertDialogBuilder(this)
                                    .setMessage("Your payment has been processed successfully.")
                                    .setPositiveButton(R.string.close) { _, _ ->
                                        Intent().apply {
                                            putExtra("success", true)
                                        }.also { resultIntent ->
                                            setResult(Activity.RESULT_OK, resultIntent)
                                        }
                                        finish()
                                    }
                                    .create().
                                    show()
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Completes a zero-total order on the server after turning off clicks on the content and the
     * list. If the repository returns null, the safe-call chain makes no request and adds nothing
     * to disposables.
     */
    private fun finishFreeOrder() {
        content.isClickable = false
        recycler.isClickable = false
        ShoppingCartRepository.finishFreeOrder()?.
        compose(RxHelper().singleTransformer())?.
        subscribe(
            this::onFreeOrderSuccess,
            this::onFreeOrderError
        )?.also {
            disposables.add(it)
        }
    }

    /**
     * The response body is not read; closing the dialog returns RESULT_OK with "success" to the
     * caller, the same result a paid checkout produces.
     */
    private fun onFreeOrderSuccess(response: CartApiResponse) {
        MaterialAlertDialogBuilder(this)
            .setMessage("Your payment has been processed successfully.")
            .setPositiveButton(R.string.close) { _, _ ->
                Intent().apply {
                    putExtra("success", true)
                }.also { resultIntent ->
                    setResult(Activity.RESULT_OK, resultIntent)
                }
                finish()
            }
            .create()
            .show()
    }

    /**
     * Maps the error to a message: no network for an unknown host, a request error for any HTTP
     * error status, otherwise an unknown error. The dialog only closes itself, so the user stays
     * on the cart.
     */
    private fun onFreeOrderError(error: Throwable) {
        val message = when (error) {
            is UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            else -> getString(R.string.unknown_error)
        }

        MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .create().
                show()
    }

    private fun creditCardPay() {
        CreditCardActivity.start(this, CREDIT_CARD_RESULT)
    }

    private fun paypalPay() {
        PayPalActivity.start(this, PAYPAL_RESULT)
    }

    private fun stripePay() {
        StripeActivity.start(this, STRIPE_RESULT)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Only a non-null cart with at least one item updates the total and the payment buttons.
     * Example: an amount of 12.5 shows "$12.5"; an amount of 0.0 makes PayPal and Stripe INVISIBLE
     * (they keep their layout space), leaving the pay button, which then takes the free-order
     * path.
     */
    private fun updateCart(cart: ShoppingCartDataApi?) {
        if (cart != null && cart.items != null && cart.items!!.isNotEmpty()) {
            totalAmount = cart.amount
            total.text = "$" + cart.amount.toString()
            updateItems(cart.items!!)
            if (totalAmount > 0.0) {
                stripe.visibility = View.VISIBLE
                paypal.visibility = View.VISIBLE
            } else {
                stripe.visibility = View.INVISIBLE
                paypal.visibility = View.INVISIBLE
            }
        } else {
            // Null or empty cart: the total is cleared and the amount reset, and PayPal and Stripe
            // keep their last visibility, but updateItems hides the content view.
            total.text = ""
            totalAmount = 0.0
            updateItems(emptyList())
        }
    }

    /**
     * Submits the list to the ListAdapter, which diffs it against the shown rows using
     * DIFF_CALLBACK, then switches between the content view and the empty-cart message.
     */
    private fun updateItems(items: List<CartItemDataApi>) {
        this.items = items
        adapter.submitList(items)
        if (items.isEmpty()) {
            content.visibility = View.GONE
            infoText.visibility = View.VISIBLE
            infoText.text = getString(R.string.shopping_cart_empty)
        } else {
            content.visibility = View.VISIBLE
            infoText.visibility = View.GONE
            infoText.text = ""
        }
    }

    /**
     * Shows progress and requests the cart; onSuccessFetch hides progress again. Runs on creation
     * and whenever a payment screen returns without success or reports a failed checkout.
     */
    private fun fetchCart() {
        progress.visibility = View.VISIBLE
        ShoppingCartRepository.getShoppingCart()?.
        compose(RxHelper().singleTransformer())?.
        subscribe(
                this::onSuccessFetch,
                this::onFetchError
        )?.also {
            disposables.add(it)
        }
    }

    private fun onSuccessFetch(response: CartDataApiResponse<ShoppingCartDataApi>) {
        progress.visibility = View.INVISIBLE
        updateCart(response.data)
    }

    /**
     * Unlike free-order errors, closing this dialog finishes the activity, and the progress view
     * stays visible until then.
     */
    private fun onFetchError(error: Throwable) {
        val message = when (error) {
            is UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            else -> getString(R.string.unknown_error)
        }

        MaterialAlertDialogBuilder(this).
            setMessage(message).
            setPositiveButton(R.string.close) { _, _ ->
                finish()
            }
            .create().
            show()
    }

    /**
     * Deletes one item on the server. The response carries the updated cart, which goes straight
     * into updateCart, so the list, total and buttons change without a second fetch.
     */
    private fun onClearItemSelected(item: CartItemDataApi) {
        progress.visibility = View.VISIBLE
        ShoppingCartRepository.deleteShoppingCartItem(item.id)?.
        compose(RxHelper().singleTransformer())?.
        subscribe(
                Consumer<CartDataApiResponse<ShoppingCartDataApi>> {
                    progress.visibility = View.INVISIBLE
                    updateCart(it.data)
                },
                this::onItemError
        )?.also {
            disposables.add(it)
        }
    }

    /**
     * Also used for delete failures: it only hides progress and prints the stack trace, so the
     * list keeps the item and no message is shown.
     */
    private fun onItemError(error: Throwable) {
        progress.visibility = View.INVISIBLE
        error.printStackTrace()
    }

    /**
     * Row view for one cart item; RecyclerView reuses each holder for different items as the list
     * scrolls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(mlib.R.id.title)
        val description: TextView = view.findViewById(net.talrolor.calldoctors.R.id.description)
        val total: TextView = view.findViewById(R.id.total)
        val clear: ImageButton = view.findViewById(R.id.clear)

        fun bindTo(item: CartItemDataApi, clearSubject: PublishSubject<CartItemDataApi>) {
            title.text = item.name
            description.text = item.description
            // Shows the first positive price in order of precedence
            total.text = when {
                // Example: with oneTimeTotalPrice 0 and monthlyPrice 9.99 the row shows "$9.99";
                // only when all four prices are 0 or below does it show "$0".
                item.oneTimeTotalPrice > 0 -> "$" + item.oneTimeTotalPrice
                item.monthlyPrice > 0 -> "$" + item.monthlyPrice
                item.oneTimePrice > 0 -> "$" + item.oneTimePrice
                item.oneTimeFeePrice > 0 -> "$" + item.oneTimeFeePrice
                else -> "$0"
            }

            // The tap sends this row's item into the shared subject, and the activity performs the
            // delete.
            clear.setOnClickListener {
                clearSubject.onNext(item)
            }
        }

        /**
         * Blanks the texts and drops the click listener, so a recycled holder never keeps the
         * previous item's data or delete target.
         */
        fun clear() {
            title.text = ""
            description.text = ""
            total.text = ""

            clear.setOnClickListener(null)
        }
    }

    private class Adapter(
            private val clearSubject: PublishSubject<CartItemDataApi>
    ) : ListAdapter<CartItemDataApi, ViewHolder>(DIFF_CALLBACK) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                    LayoutInflater.from(parent.context).
                            inflate(R.layout.activity_shopping_cart_item, parent, false)
            )
        }

        /**
         * The holder is reset before every bind, and bindTo then sets the texts and listener for
         * the current item.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            getItem(position)?.let {
                holder.clear()
                holder.bindTo(it, clearSubject)
            }
        }
    }

    companion object {
        /**
         * Request codes are private and are matched only in this activity's onActivityResult.
         */
        private const val CREDIT_CARD_RESULT = 1
        private const val PAYPAL_RESULT = 2
        private const val STRIPE_RESULT = 3
        private const val NEW_CREDIT_CARD_RESULT = 4

        /**
         * Opens the cart for a result; after a completed payment or free order the caller receives
         * RESULT_OK with "success" set to true.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(startIntent(context), requestCode)
        }

        fun startIntent(context: Context): Intent {
            return Intent(context, ShoppingCartActivity::class.java)
        }
        /**
         * Rows are matched by id, so an item whose fields change keeps its row and is rebound;
         * areContentsTheSame relies on CartItemDataApi's equals.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CartItemDataApi>() {
            override fun areItemsTheSame(
                    oldItem: CartItemDataApi,
                    newItem: CartItemDataApi
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                    oldItem: CartItemDataApi,
                    newItem: CartItemDataApi
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
