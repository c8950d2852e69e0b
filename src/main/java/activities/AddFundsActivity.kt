/*
 * Collects a top-up amount and runs one of two payment paths. The card path checks every field,
 * sends them as one JSON body to the funds upload call, then fetches the balance and shows a
 * success panel. The other path loads a token-authenticated web page in an embedded WebView with
 * the amount appended to its URL. The country field is filled through a list screen opened for a
 * result. All Rx subscriptions go into one CompositeDisposable, which is cleared when the screen
 * is destroyed.
 */
package activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.google.android.material.button.MaterialButton
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import core.MyArea
import entities.data.applications.Balance
import entities.data.applications.Transaction
import entities.enums.TypeList
import io.reactivex.disposables.CompositeDisposable
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import androidx.appcompat.widget.AppCompatImageView
import java.net.UnknownHostException
import utils.CardType
import utils.MyWebViewClient
import utils.Repository
import utils.RxHelper
import zenrolor.models.Country

/**
 * Views are bound in findViews, so every lateinit field below must be read only after onCreate has
 * called it.
 */
class AddFundsActivity : ActivityBase() {

    /**
     * Matches the startActivityForResult call in showCountries with the check in onActivityResult;
     * other results that arrive here are ignored.
     */
    private val requestCodeDisplay = 7252
    /**
     * Filled once from a raw resource in onCreate, before any click can open the country list.
     */
    private val countries = arrayListOf<Country>()

    /**
     * Holds the upload and balance subscriptions so onDestroy can cancel both at once.
     */
    private val disposables = CompositeDisposable()


    /**
     * Two-letter code of the country picked from the list; stays null if the field text was never
     * set that way, and createJson then sends the field text.
     */
    private var selectedCountry: String? = null

    private lateinit var amountEt: TextInputEditText
    private lateinit var amountIl: TextInputLayout
    /**
     * Unlike the private fields around them, these view fields are visible within the package.
     */
    lateinit var cardNum: TextInputEditText
    lateinit var cardNumIL: TextInputLayout
    lateinit var nameEt: TextInputEditText
    lateinit var nameIl: TextInputLayout
    lateinit var yearEt: TextInputEditText
    lateinit var yearIl: TextInputLayout
    lateinit var monthEt: TextInputEditText
    lateinit var monthIl: TextInputLayout
    lateinit var ccvEt: TextInputEditText
    lateinit var ccvIl: TextInputLayout
    lateinit var emailEt: TextInputEditText
    lateinit var emailIl: TextInputLayout
    lateinit var phoneEt: TextInputEditText
    lateinit var phoneIl: TextInputLayout
    lateinit var addressEt: TextInputEditText
    lateinit var addressIl: TextInputLayout
    lateinit var cityEt: TextInputEditText
    lateinit var cityIl: TextInputLayout
    lateinit var regionEt: TextInputEditText
    lateinit var regionIl: TextInputLayout
    lateinit var countryEt: TextInputEditText
    lateinit var countryIl: TextInputLayout
    lateinit var zipEt: TextInputEditText
    lateinit var zipIl: TextInputLayout
    private lateinit var doneBtn: MaterialButton
    private lateinit var continueBtn: MaterialButton
    private lateinit var paypalBtn: AppCompatImageView
    private lateinit var transIdTv: MaterialTextView
    private lateinit var balanceTv: MaterialTextView
    private lateinit var cardsTxt: MaterialTextView
    private lateinit var paySuccessLl: View
    private lateinit var cardPayLl: View
    private lateinit var cardFieldsLl: CircularRevealLinearLayout
    private lateinit var paypalWv: WebView
    private lateinit var paypalProgress: View

    /**
     * The order matters: views must be bound before the countries load and the listeners attach,
     * since the listeners use the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_funds)
        findViews()
        countries.addAll(loadCountriesFromJson())
        setClickListeners()
        setFocusListeners()
    }

    /**
     * Disposing first stops pending network callbacks from writing to views of a destroyed screen.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun setClickListeners() {
        continueBtn.setOnClickListener {
            payWithCard(it)
        }
        countryEt.setOnClickListener {
            showCountries()
        }
        // Nothing happens unless the amount passes validateAmount, which also puts the error text
        // on the amount field.
        paypalBtn.setOnClickListener {
            if (validateAmount()) {
                cardsTxt.setBackgroundColor(resources.getColor(R.color.white))
                cardsTxt.setTextColor(resources.getColor(R.color.blue1))
                paypalBtn.setBackgroundColor(resources.getColor(R.color.blue1))
                paypalBtn.setColorFilter(resources.getColor(R.color.white))
                cardFieldsLl.visibility = View.GONE
                paypalWv.visibility = View.VISIBLE
                paypalProgress.visibility = View.VISIBLE
                // The progress view is passed to the WebView client so the client can manage it
                // while the page loads.
                paypalWv.webViewClient = MyWebViewClient(paypalProgress)
                val webSettings = paypalWv.settings
                webSettings.javaScriptEnabled = true
                // The access token and the raw amount text are put straight into the query string,
                // and the amount goes at the very end.
                val url =
                    "https://portal.example/home/appnettokenauth?token=${MyArea.accessToken}&nexturl=%2Fmyprofile%2Fuploadfunds%2Fpaypal%3Famount%3D${amountEt.text}"
                paypalWv.loadUrl(url)
            }
        }
        doneBtn.setOnClickListener {
            onBackPressed()
        }
        // Undoes the styling of the web payment button and brings back the card fields. The
        // WebView keeps its loaded page and is only hidden.
        cardsTxt.setOnClickListener {
            cardsTxt.setBackgroundColor(resources.getColor(R.color.blue1))
            cardsTxt.setTextColor(resources.getColor(R.color.white))
            paypalBtn.setBackgroundColor(resources.getColor(R.color.white))
            paypalBtn.setColorFilter(resources.getColor(R.color.blue1))
            paypalWv.visibility = View.GONE
            cardFieldsLl.visibility = View.VISIBLE
        }
    }

    /**
     * Each field is checked when it loses focus, with the same rules as validateAll; a rule
     * changed here must also change there.
     */
    private fun setFocusListeners() {
        // validateAmount returns true at once when focus is gained, so errors appear only when the
        // user leaves the field.
        amountEt.setOnFocusChangeListener { _: View, b: Boolean ->
            validateAmount(b)
        }
        cardNum.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(cardNumIL, getString(R.string.addfunds_error_empty), { cardNum.text!!.length == 16 })
        }
        nameEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(nameIl, getString(R.string.addfunds_error_empty), { nameEt.text!!.isNotEmpty() })
        }
        yearEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(yearIl, getString(R.string.addfunds_error_empty), { yearEt.text!!.length == 2 })
        }
        monthEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(monthIl, getString(R.string.addfunds_error_empty), { monthEt.text!!.length == 2 })
        }
        ccvEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(ccvIl, getString(R.string.addfunds_error_empty), { ccvEt.text!!.length == 3 })
        }
        emailEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(emailIl, getString(R.string.addfunds_error_empty), { emailEt.text!!.isNotEmpty() })
        }
        phoneEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(phoneIl, getString(R.string.addfunds_error_empty), { phoneEt.text!!.isNotEmpty() })
        }
        addressEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(addressIl, getString(R.string.addfunds_error_empty), { addressEt.text!!.isNotEmpty() })
        }
        cityEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(cityIl, getString(R.string.addfunds_error_empty), { cityEt.text!!.isNotEmpty() })
        }
        regionEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(regionIl, getString(R.string.addfunds_error_empty), { regionEt.text!!.isNotEmpty() })
        }
        countryEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(countryIl, getString(R.string.addfunds_error_empty), { countryEt.text!!.isNotEmpty() })
        }
        zipEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateItem(zipIl, getString(R.string.addfunds_error_empty), { zipEt.text!!.isNotEmpty() })
        }
    }

    /**
     * Every ID must exist in activity_add_funds; a missing one fails at runtime when the field is
     * first used.
     */
    private fun findViews() {
        countryEt = findViewById(R.id.addfunds_country)
        countryIl = findViewById(R.id.addfunds_country_il)
        cardNum = findViewById(R.id.addfunds_cardnum_edit)
        cardNumIL = findViewById(R.id.addfunds_cardnum_layout)
        amountEt = findViewById(R.id.addfunds_amount_edit)
        amountIl = findViewById(R.id.addfunds_amount_edit_il)
        nameEt = findViewById(R.id.addfunds_name)
        nameIl = findViewById(R.id.addfunds_name_il)
        yearEt = findViewById(R.id.addfunds_year)
        yearIl = findViewById(R.id.addfunds_year_il)
        monthEt = findViewById(R.id.addfunds_month)
        monthIl = findViewById(R.id.addfunds_month_il)
        ccvEt = findViewById(R.id.addfunds_cvv)
        ccvIl = findViewById(R.id.addfunds_cvv_il)
        emailEt = findViewById(R.id.addfunds_email)
        emailIl = findViewById(R.id.addfunds_email_il)
        phoneEt = findViewById(R.id.addfunds_phone)
        phoneIl = findViewById(R.id.addfunds_phone_il)
        addressEt = findViewById(R.id.addfunds_address)
        addressIl = findViewById(R.id.addfunds_address_il)
        cityEt = findViewById(R.id.addfunds_city)
        cityIl = findViewById(R.id.addfunds_city_il)
        regionEt = findViewById(R.id.addfunds_region)
        regionIl = findViewById(R.id.addfunds_region_il)
        zipEt = findViewById(R.id.addfunds_zip)
        zipIl = findViewById(R.id.addfunds_zip_il)
        continueBtn = findViewById(R.id.continue_button)
        paypalBtn = findViewById(R.id.paypal_btn)
        doneBtn = findViewById(R.id.done_button)
        cardPayLl = findViewById(R.id.cardPayLl)
        paySuccessLl = findViewById(R.id.paySuccessLl)
        cardsTxt = findViewById(R.id.cards_btn)
        cardFieldsLl = findViewById(R.id.cardFieldsLl)
        paypalWv = findViewById(R.id.paypal_wv)
        balanceTv = findViewById(R.id.addfunds_balance)
        transIdTv = findViewById(R.id.addfunds_trans_id)
        paypalProgress = findViewById(R.id.paypal_progress)
    }

    /**
     * Reads the whole raw JSON file as text and parses it into Country objects; the reader is
     * closed by use even if reading fails.
     */
    private fun loadCountriesFromJson(): List<Country> {
        val json = resources.openRawResource(R.raw.country_codes).bufferedReader().use {
            it.readText()
        }
        // The anonymous TypeToken subclass keeps the generic List<Country> type, which Gson needs
        // to build Country elements.
        return Gson().fromJson(json, object : TypeToken<List<Country>>() {}.type)
    }

    /**
     * Only country names go to the list screen; onActivityResult maps the chosen name back to its
     * Country.
     */
    private fun showCountries() {
        val countriesStr = arrayListOf<String>().apply {
            countries.forEach {
                this.add(it.name)
            }
        }
        Intent(this, DisplayListActivity::class.java).apply {
            putStringArrayListExtra("key_data_source_v1", countriesStr)
            putExtra("key_type_list", TypeList.NORMAL)
            putExtra("key_title", "Countries")
        }.let {
            startActivityForResult(it, requestCodeDisplay)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled list or any other request code leaves the country field and selectedCountry
        // as they were.
        if (requestCode == requestCodeDisplay && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("key_result")?.let {
                countryEt.setText(it)
                // first throws if no entry has that exact name, so the returned name must be one
                // of the names sent in showCountries.
                countries.first { entry -> entry.name == it }.let { country ->
                    selectedCountry = country.codeTwoLetter
                }
            }
        }
    }

    /**
     * Returns whether the amount is a whole number from 10 to 1000 and puts the matching error on
     * amountIl.
     */
    private fun validateAmount(hasFocus: Boolean = false): Boolean {
        // Focus gained means the user is about to type, so no check runs yet.
        if (hasFocus) return true
        val empty = getString(R.string.addfunds_error_empty)
        // Empty text stops here with the empty-field message, so the range message below is only
        // shown for non-empty input.
        if (!validateItem(amountIl, empty, { hasFocus || amountEt.text!!.isNotEmpty() })) return false
        // toIntOrNull gives null for text that is not a whole number, such as "12.5"; null fails
        // the range check below.
        val amt = amountEt.text!!.toString().toIntOrNull()
        // Examples: "9" gives 9, outside 10..1000, so the error shows and false is returned; "250"
        // clears the error and returns true.
        return validateItem(amountIl, "Amount must be between $10 and $1000", { amt != null && amt in 10..1000 })
    }

    /**
     * Runs the condition once, then sets or clears the error on the layout. The return value is
     * the same as the condition's result.
     */
    internal fun validateItem(
        textLayout: TextInputLayout,
        errorText: String,
        condition: () -> Boolean
    ): Boolean {
        var check = false
        if (!condition()) {
            textLayout.error = errorText
        } else {
            textLayout.error = null
            check = true
        }
        return check
    }

    // Every field is validated so that all errors are shown at once
    private fun validateAll(): Boolean {
        // Each validateItem call sits on the left of && so it always runs. With the running result
        // on the left, short-circuiting would skip the rest once a field failed. Example: an empty
        // name makes name false, and every later value is then false while each field below still
        // gets checked.
        val empty = getString(R.string.addfunds_error_empty)
        val amount = validateAmount()
        val card = validateItem(cardNumIL, empty, { cardNum.text!!.length == 16 }) && amount
        val name = validateItem(nameIl, empty, { nameEt.text!!.isNotEmpty() }) && card
        val year = validateItem(yearIl, empty, { yearEt.text!!.length == 2 }) && name
        val month = validateItem(monthIl, empty, { monthEt.text!!.length == 2 }) && year
        val ccv = validateItem(ccvIl, empty, { ccvEt.text!!.length == 3 }) && month
        val email = validateItem(emailIl, empty, { emailEt.text!!.isNotEmpty() }) && ccv
        val phone = validateItem(phoneIl, empty, { phoneEt.text!!.isNotEmpty() }) && email
        val address = validateItem(addressIl, empty, { addressEt.text!!.isNotEmpty() }) && phone
        val city = validateItem(cityIl, empty, { cityEt.text!!.isNotEmpty() }) && address
        val region = validateItem(regionIl, empty, { regionEt.text!!.isNotEmpty() }) && city
        val country = validateItem(countryIl, empty, { countryEt.text!!.isNotEmpty() }) && region
        return validateItem(zipIl, empty, { zipEt.text!!.isNotEmpty() }) && country
    }

    /**
     * The validation error message is anchored to the clicked view, the continue button.
     */
    private fun payWithCard(view: View) {
        if (!validateAll()) {
            getString(R.string.addfunds_continue_error).let {
                showMessage(it, view)
            }
            return
        }
        // Disabled so repeated taps cannot send a second upload while one is pending; only onError
        // turns it back on.
        continueBtn.isEnabled = false
        // The Rx transformer is applied before subscribe, and the subscription is added to
        // disposables so onDestroy can cancel it.
        Repository.MyArea.getInstance().uploadFundsNewCard(createJson())
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { onSuccess(it) },
                { onError(it) }
            ).let {
                disposables.add(it)
            }
    }

    private fun createJson(): RequestBody {
        // Sent as a number, so "250" becomes 250.0 in the JSON body.
        val amount = amountEt.text.toString().toDouble()
        val cardType = CardType.detect(cardNum.text.toString())
        val json = JsonObject().apply {
            addProperty("amt", amount)
            addProperty("cardnumber", cardNum.text.toString())
            addProperty("cvv", ccvEt.text.toString())
            addProperty("cctype", cardType.name)
            addProperty("nameoncard", nameEt.text.toString())
            addProperty("expmo", monthEt.text.toString())
            addProperty("expyr", yearEt.text.toString())
            addProperty("email", emailEt.text.toString())
            addProperty("phone", phoneEt.text.toString())
            addProperty("street1", addressEt.text.toString())
            addProperty("city", cityEt.text.toString())
            addProperty("region", regionEt.text.toString())
            // The list's two-letter code wins. Without a selection, whatever text is in the field
            // is sent.
            addProperty("country", selectedCountry ?: countryEt.text.toString())
            addProperty("postalcode", zipEt.text.toString())
        }
        // The JSON is serialized to a string and sent with the application/json media type.
        return RequestBody.create(MediaType.parse("application/json"), json.toString())
    }

    /**
     * After a successful upload the continue button stays disabled; the card panel is hidden right
     * after, so it cannot be pressed again.
     */
    private fun onSuccess(resp: Transaction) {
        // The transaction ID is set before the balance call so the success panel shows it either
        // way.
        transIdTv.text = resp.transactionid
        // The screen switches to the success view once the new balance arrives. A failed
        // balance request still shows the success view, with the balance error message.
        Repository.MyArea.getInstance().getBalance()
            .compose(RxHelper().singleTransformer())
            .subscribe({ balance: Balance ->
                balanceTv.text = balance.getMoney()
                // The same three visibility changes run in both branches; only the balance text or
                // the error message differs.
                cardPayLl.visibility = View.GONE
                paySuccessLl.visibility = View.VISIBLE
                doneBtn.visibility = View.VISIBLE
            }, {
                cardPayLl.visibility = View.GONE
                paySuccessLl.visibility = View.VISIBLE
                doneBtn.visibility = View.VISIBLE
                showMessage(R.string.consulting_balance_error)
            })
            .let {
                disposables.add(it)
            }
    }

    /**
     * Turning the button back on lets the user retry after a failed upload with the same field
     * values.
     */
    private fun onError(error: Throwable) {
        continueBtn.isEnabled = true
        // Only a failed host lookup gets the no-connection message; every other error shows the
        // generic consulting_balance_error string.
        when (error) {
            is UnknownHostException -> {
                showMessage("No internet connection")
            }
            else -> {
                showMessage(R.string.consulting_balance_error)
            }
        }
    }
}
