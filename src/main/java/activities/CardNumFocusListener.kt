/*
 * Checks the card number field whenever it gains or loses focus: first that it is not empty, then,
 * only if that check returns true, that CardType.detect recognises the number.
 */
package activities

import android.view.View

import net.talrolor.xmap.R
import utils.CardType

internal class CardNumFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {

        // Reduces to hasFocus or non-empty text, so both checks pass while the field is focused; a
        // false result skips the card type check.
        if (!addFundsActivity.validateItem(
                        addFundsActivity.cardNumIL,
                        addFundsActivity.getString(R.string.addfunds_error_empty)
                ) { (!hasFocus) && (addFundsActivity.cardNum.text!!.isNotEmpty()) || hasFocus }) return

        addFundsActivity.validateItem(
                addFundsActivity.cardNumIL,
                addFundsActivity.getString(R.string.addfunds_card_validation)
        ) { hasFocus || CardType.detect(addFundsActivity.cardNum.text!!.toString()) != CardType.UNKNOWN }
    }
}
