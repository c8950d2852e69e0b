/*
 * Collects card details through a Stripe card input widget plus given and family names, and
 * enables Next only when the widget reports a valid card and the joined name is not blank. Next,
 * either from the button or the keyboard's next action on the family name, packs the input into
 * CreditCardData and opens BillingAddressActivity for a result. A successful result from that
 * screen is passed back to this screen's caller, which then closes. SpacesInputFilter is a
 * separate input filter that inserts a separator character at fixed positions.
 */
package shopping.cart.activity.payment

import activities.ActivityBase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.KeyEvent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardValidCallback
import kotlinx.android.synthetic.main.activity_new_credit_card.*
import net.talrolor.xmap.R
import shopping.cart.data.CreditCardData

class NewCreditCardActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_credit_card)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Postal code entry is turned off and not required, so validity rests on the card number,
        // expiry and CVC.
        inputCard.postalCodeEnabled = false
        inputCard.postalCodeRequired = false
        inputCard.usZipCodeRequired = false


        // Captured by the lambdas below and changed only by the validity callback, so Next stays
        // disabled until Stripe reports a valid card.
        var cardIsValid = false

        // The name test joins both names and trims, so one name is enough: given "" and family
        // "Lee" gives " Lee", which trims to "Lee" and passes.
        val maybeValid = {
            cardIsValid && (inputGivenName.text.toString() + " " +
                    inputFamilyName.text).trim().isNotBlank()
        }

        val nextEnabler = {
            buttonNext.isEnabled = maybeValid()
        }

        inputCard.setCardInputListener(object : CardInputListener {
            override fun onCardComplete() {
                nope()
            }

            override fun onCvcComplete() {
                // Moves focus from the card to the name fields once the CVC is complete.
                inputGivenName.requestFocus()
            }

            override fun onExpirationComplete() {
                nope()
            }

            override fun onFocusChange(focusField: CardInputListener.FocusField) {
                nope()
            }
        })


        // Each validity change is stored and the Next button is re-evaluated.
        inputCard.setCardValidCallback(CardValidCallback { isValid, _ ->
            cardIsValid = isValid
            nextEnabler()
        })

        inputGivenName.doOnTextChanged { _, _, _, _ ->
            nextEnabler()
        }


        inputFamilyName.doOnTextChanged { _, _, _, _ ->
            nextEnabler()
        }

        inputFamilyName.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_NEXT && maybeValid())
                    tryNext()

                // Returning false leaves the keyboard action to its default handling.
                return false
            }
        })

        buttonNext.isEnabled = false
        buttonNext.setOnClickListener {
            tryNext()
        }

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BILLING_REQUEST_CODE && resultCode == RESULT_OK) {
            // The result is forwarded only when the billing screen returns OK with success set;
            // otherwise this screen stays open, and the return skips the superclass.
            if (data?.getBooleanExtra("success", false) == true) {
                setResult(
                    RESULT_OK, Intent().also {
                        it.putExtra("success", true)
                    }
                )
                finish()
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun tryNext() {
        // This is reached only after maybeValid held, and the non-null assertions throw if the
        // widget has no complete card.
        val data = inputCard.card!!

        val creditCardData = CreditCardData.empty().also {
            // cardName is the trimmed full name, while firstName and lastName keep the raw field
            // text.
            it.cardName = (inputGivenName.text.toString() + " " + inputFamilyName.text).trim()
            it.cardNumber = data.number!!
            it.cardExpMonth = data.expMonth!!.toString()
            it.cardExpYear = data.expYear!!.toString()
            it.cvv = data.cvc!!

            it.firstName = inputGivenName.text.toString()
            it.lastName = inputFamilyName.text.toString()
        }

        BillingAddressActivity.start(this, BILLING_REQUEST_CODE, creditCardData)
    }

    companion object {
        private const val BILLING_REQUEST_CODE = 2452

        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(startIntent(context), requestCode)
        }

        fun startIntent(context: Context) = Intent(
            context,
            NewCreditCardActivity::class.java
        )
    }


    /**
     * Inserts the separator before characters that land on any index listed in spaces.
     */
    class SpacesInputFilter(
        private val max: Int,
        private val spaces: IntArray,
        private val space: Char
    ) :
        InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            dest?.let {
                // Returning an empty string drops the insertion once the existing trimmed text is
                // longer than max.
                if (it.toString().trim().length > max)
                    return ""
            }

            // A single typed character at a listed index gets the separator first: with spaces
            // [4], typing '5' at index 4 gives " 5".
            if (source.length == 1 && spaces.contains(dstart) && source[0] != space)
                return space + source.toString()

            // A full replacement is rebuilt character by character: with spaces [4, 9], pasting
            // "12345678" at index 0 gives "1234 5678".
            if (start == 0 && source.length == end) {
                return StringBuilder().also {
                    for (char in source) {
                        // dstart plus the builder length is the field position of the next character
                        if (spaces.contains(dstart + it.length) && char != space)
                            it.append(space)
                        it.append(char)
                    }
                }.toString()
            }

            // Null keeps the source text unchanged.
            return null
        }

    }
}
