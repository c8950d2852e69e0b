/*
 * Collects a billing address for a credit card handed in by the launching activity, writes it into
 * that card object and submits a payment through ShoppingCartRepository. Countries are loaded from
 * a bundled JSON resource and picked in DisplayListActivity, which is launched for a result; the
 * chosen name is turned back into a two-letter code at submit time. A validation lambda runs on
 * every text change and decides whether submit is enabled. While a request is in flight,
 * setProgress disables the form and inNonCancelableProgress blocks back and toolbar navigation.
 * Success returns RESULT_OK to the caller, while any failure shows a dialog and leaves the form
 * editable.
 */
package shopping.cart.activity.payment

import activities.ActivityBase
import activities.DisplayListActivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar

import androidx.core.widget.doOnTextChanged

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import entities.enums.TypeList

import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import retrofit2.HttpException

import shopping.cart.data.CartApiResponse
import shopping.cart.data.CreditCardData
import shopping.cart.repository.ShoppingCartRepository

import utils.RxHelper
import utils.Utils

import zenrolor.models.Country

class BillingAddressActivity : ActivityBase() {

    /**
     * Set only by setProgress; while true, back and toolbar navigation are ignored so the screen
     * cannot close mid-payment.
     */
    private var inNonCancelableProgress = false
    /**
     * Identifies results from the country picker; onActivityResult ignores every other request
     * code.
     */
    private val requestCodeDisplay = 789
    /**
     * The same object read from the intent; trySubmit writes the address fields into it before
     * passing it to the repository.
     */
    private lateinit var card: CreditCardData
    /**
     * Holds the current payment subscription so onDestroy can dispose it; each submit overwrites
     * it.
     */
    private var disposable: Disposable? = null
    /**
     * Filled once in onCreate; its order is the order shown in the picker, and trySubmit searches
     * it by name.
     */
    private val countries = ArrayList<Country>()
    companion object {
        // The caller gets RESULT_OK with a "success" extra only after a successful payment, once
        // the user closes the dialog.
        fun start(context: Activity, requestCode: Int, card: CreditCardData) {
            context.startActivityForResult(
                startIntent(
                    context,
                    card
                ), requestCode)
        }

        private fun startIntent(context: Context, card: CreditCardData): Intent {
            val intent = Intent(context, BillingAddressActivity::class.java)
            intent.putExtra("card", card)
            return intent
        }

        // The non-null assertion makes onCreate throw if the activity is launched without a "card"
        // extra.
        private fun getCard(data: Intent) = data.getParcelableExtra<CreditCardData>("card")!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_address)

        val intent = intent
        card = getCard(intent)

        countries.addAll(loadCountriesFromJson())

        // Starts disabled because no text-change callback has run yet.
        findViewById<MaterialButton>(R.id.buttonSubmit).isEnabled = false

        // Submit is only enabled with a valid e-mail and all other fields filled in
        val updateSubmitButton = {
            val emailText = findViewById<TextInputEditText>(R.id.inputEmail).text
            val isEmailValid = !emailText.isNullOrBlank() && Utils.isValidEmail(emailText.toString())

            val allFieldsFilled = listOf(
                R.id.inputStreet,
                R.id.inputCity,
                R.id.inputState,
                R.id.inputZip,
                R.id.inputCountry,
                R.id.inputPhone
            ).all { !findViewById<TextInputEditText>(it).text.isNullOrBlank() }

            findViewById<MaterialButton>(R.id.buttonSubmit).isEnabled = isEmailValid && allFieldsFilled
        }


        // Each field reruns the full check on every change; a field without a listener would leave
        // the button state stale when only that field is edited.
        findViewById<TextInputEditText>(R.id.inputEmail).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputStreet).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputCity).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputState).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputZip).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputCountry).doOnTextChanged { text, start, before, count -> updateSubmitButton() }
        findViewById<TextInputEditText>(R.id.inputPhone).doOnTextChanged { text, start, before, count -> updateSubmitButton() }



        // Moving on from the zip field opens the country picker
        findViewById<TextInputEditText>(R.id.inputZip).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Returning true consumes the Next action, so focus does not move on and the
                // picker opens instead.
                showCountries()
                true
            } else {
                false
            }
        }

        // Tapping the field opens the picker, whose result overwrites the field text.
        findViewById<TextInputEditText>(R.id.inputCountry).setOnClickListener {
            showCountries()
        }

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            if(!inNonCancelableProgress) {
                finish()
            }
        }

        findViewById<MaterialButton>(R.id.buttonSubmit).setOnClickListener {
            trySubmit()
        }
    }

    override fun onDestroy() {
        // Disposing stops the subscription from delivering results to callbacks that touch this
        // activity's views after it is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an unrelated request code leaves the country field unchanged.
        if(requestCode == requestCodeDisplay && resultCode == RESULT_OK) {
            val result = data?.getStringExtra("key_result")
            result?.let {
                findViewById<TextInputEditText>(R.id.inputCountry).setText(it)
            }
            findViewById<MaterialButton>(R.id.buttonSubmit).requestFocus()
        }
    }

    override fun onBackPressed() {
        // Same guard as the toolbar navigation, so a payment in progress cannot be abandoned with
        // back.
        if(!inNonCancelableProgress) {
            super.onBackPressed()
        }
    }

    private fun trySubmit() {
        val countryName =
            findViewById<TextInputEditText>(R.id.inputCountry).text.toString()
        // Mutates the shared card in place rather than building a copy.
        card.also {
            it.email = findViewById<TextInputEditText>(R.id.inputEmail).text.toString()
            it.address = findViewById<TextInputEditText>(R.id.inputStreet).text.toString()
            it.city = findViewById<TextInputEditText>(R.id.inputCity).text.toString()
            it.state = findViewById<TextInputEditText>(R.id.inputState).text.toString()
            it.zip = findViewById<TextInputEditText>(R.id.inputZip).text.toString()
            // The country text must exactly equal a loaded name; for example "France" yields that
            // entry's codeTwoLetter. With no match, first throws NoSuchElementException.
            it.countryCode = countries.first { it.name == countryName }.codeTwoLetter
            it.phone = findViewById<TextInputEditText>(R.id.inputPhone).text.toString()
        }

        // Called before subscribing, so the submit button is already disabled and a second tap
        // cannot start a second payment.
        setProgress(true)

        // The RxHelper transformer is applied before subscribing; a response goes to
        // onSubmitSuccess and a thrown error goes to onSubmitError.
        disposable = ShoppingCartRepository.payViaNewCreditCard(card)?.compose(
            RxHelper().singleTransformer())?.subscribe({
            onSubmitSuccess(it)
        }, { error -> onSubmitError(error) })
    }

    private fun onSubmitSuccess(response: CartApiResponse) {
        setProgress(false)

        // A false success is a failure reported in the response body, handled separately from the
        // transport errors in onSubmitError.
        if(response.success) {
            MaterialAlertDialogBuilder(this)
                .setMessage("Your payment has been processed successfully.")
                .setPositiveButton(R.string.close) { dialog, which ->
                    val intent = Intent()
                    // The result is set only from the dialog button, so dismissing the dialog
                    // another way leaves the activity open with no result set.
                    intent.putExtra("success", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                .create()
                .show()
        } else {
            // Prefers the server message and falls back to the code; a null message with code 42
            // gives "Failed with error code: 42".
            val message = if(response.errorMessage != null) "Failed with error: ${response.errorMessage}" else "Failed with error code: ${response.errorCode}"
            MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .create()
                .show()
        }
    }

    private fun onSubmitError(error: Throwable?) {
        setProgress(false)

        // Only a missing host and HTTP error statuses get specific texts; every other throwable
        // gets the generic message.
        val message = when (error) {
            is UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            else -> getString(R.string.unknown_error)
        }

        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.close, null)
            .create()
            .show()
    }

    /**
     * Passing false re-enables submit without rerunning validation; the fields still hold the
     * values that passed it at submit time.
     */
    private fun setProgress(inProgress: Boolean) {
        inNonCancelableProgress = inProgress
        // INVISIBLE rather than GONE keeps the bar's layout space, so the form does not shift.
        findViewById<ProgressBar>(R.id.progress).visibility = if (inProgress) View.VISIBLE else View.INVISIBLE
        val enable = !inProgress

        findViewById<TextInputEditText>(R.id.inputEmail).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputStreet).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputCity).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputState).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputZip).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputCountry).isEnabled = enable
        findViewById<TextInputEditText>(R.id.inputPhone).isEnabled = enable
        findViewById<MaterialButton>(R.id.buttonSubmit).isEnabled = enable
    }

    private fun loadCountriesFromJson(): List<Country> {
        // Reads the whole raw resource into one string; use closes the reader even if reading
        // fails.
        val json = resources.openRawResource(R.raw.country_codes).bufferedReader().use { it.readText() }
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic List<Country> type that Gson needs,
        // which a plain class literal would lose to erasure.
        val countryListType = object : TypeToken<List<Country>>() {}.type
        return gson.fromJson(json, countryListType)
    }

    private fun showCountries() {
        // Only names are sent; the picker returns the chosen name as "key_result", which
        // onActivityResult writes into the country field.
        val items = ArrayList<String>()
        for (country in countries) {
            items.add(country.name)
        }

        val intent = Intent(this, DisplayListActivity::class.java)
        intent.putStringArrayListExtra("key_data_source_v1", items)
        intent.putExtra("key_type_list", TypeList.NORMAL)
        intent.putExtra("key_title", "Countries")
        startActivityForResult(intent, requestCodeDisplay)
    }

}
