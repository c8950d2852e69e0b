/*
 * Applies the uniqueness check reply for the entered id. It first resets the field hint with the
 * current category name, then either marks the id invalid and shows an error, or marks it valid
 * and clears the error.
 */
package zenrolor.fragments.create_xpoint

import net.talrolor.xmap.R

internal class CheckUniqueIdSuccess(private val fragment: XPointStepBaseFragment) :
        Function1<String, Unit> {
    override fun invoke(result: String) {
        val category: String =
                fragment.xPointFragmentsListener?.getXPointCategoryRes()?.let { fragment.getString(it) }
                        ?: ""
        fragment.layoutId.hint =
                fragment.getString(R.string.hint_id_x_point, category)
        // Only the exact string "false" rejects the id; any other reply, including an empty one,
        // accepts it.
        if (result == "false") {
            fragment.idValid = false
            fragment.layoutId.error =
                    fragment.getString(R.string.id_already_exists)
        } else {
            fragment.idValid = true
            fragment.layoutId.error = null
        }
    }
}
