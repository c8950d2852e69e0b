/*
 * Handles a failed uniqueness check of the entered id by accepting the id anyway. It clears the
 * field error, sets idValid, restores the hint with the category name and logs the error message.
 */
package zenrolor.fragments.create_xpoint

import android.util.Log
import constants.Constants
import net.talrolor.xmap.R

internal class CheckUniqueIdFailure(private val fragment: XPointStepBaseFragment) :
        Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        fragment.layoutId.error = null
        fragment.idValid = true

        val category: String =
                fragment.xPointFragmentsListener?.getXPointCategoryRes()?.let { fragment.getString(it) }
                        ?: ""
        fragment.layoutId.hint =
                fragment.getString(R.string.hint_id_x_point, category)
        Log.e(Constants.GLOBAL_TAG,
              "${fragment.className}.checkUniqueId.onFailCheckId ${error.localizedMessage}")
    }
}
