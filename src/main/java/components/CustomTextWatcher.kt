/*
 * Reduces TextWatcher to one abstract callback: subclasses get each onTextChanged text, with null
 * turned into an empty string.
 */
package components

import android.text.Editable
import android.text.TextWatcher

abstract class CustomTextWatcher : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChangedText(s ?: "")
    }

    abstract fun onChangedText(newText: CharSequence)

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
