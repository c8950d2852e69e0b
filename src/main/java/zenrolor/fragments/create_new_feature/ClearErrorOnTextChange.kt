package zenrolor.fragments.create_new_feature

import android.text.Editable
import android.text.TextWatcher

import com.google.android.material.textfield.TextInputLayout

/**
 * When called it sets the text field's error back to null
 *
 * @param view TextInputLayout to be checked
 */
class ClearErrorOnTextChange(private val view: TextInputLayout) : TextWatcher {
    /**
     * Only onTextChanged acts. The before and after callbacks do nothing.
     */
    override fun afterTextChanged(p0: Editable?) {
        // method stub
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // method stub
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // The error is reset only when one is showing, so an error-free field is not touched.
        if (view.error != null) {
            view.error = null
        }
    }
}
