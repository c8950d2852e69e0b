/*
 * A base fragment with message helpers that show text, a string resource, an error or a settings
 * prompt through MessageUtils. Each helper uses the view it is given or, by default, the
 * fragment's own view, and shows nothing when neither exists.
 */
package fragments

import android.view.View
import androidx.fragment.app.Fragment
import net.talrolor.xmap.R
import utils.MessageUtils

open class BaseFragment : Fragment() {

    open fun showMessage(msgResId: Int, v: View? = null) {
        val msg = getString(msgResId)
        showMessage(msg, v)
    }

    open fun showMessage(msg: String, v: View? = null) {
        (v ?: view)?.let {
            MessageUtils.showMessage(it, msg)
        }
    }

    /**
     * The default string is passed along with the error, for MessageUtils to use when showing the
     * error.
     */
    open fun showMessage(error: Throwable, v: View? = null, defaultErrorResId: Int = R.string.short_failed_request) {
        (v ?: view)?.let {
            val msg: String = getString(defaultErrorResId)
            MessageUtils.showMessage(it, error, msg)
        }
    }

    open fun showSettings(msg: String, v: View? = null) {
        (v ?: view)?.let {
            MessageUtils.showSettings(
               msg,
                it
            )
        }
    }
}
