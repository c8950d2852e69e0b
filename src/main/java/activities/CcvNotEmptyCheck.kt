/*
 * Passes while the CCV field has focus; once focus leaves, it requires non-empty text.
 */
package activities


class CcvNotEmptyCheck(
    private val listener: CcvFocusListener,
    private val hasFocus: Boolean
) :
    Function0<Boolean> {

    override fun invoke(): Boolean {
        return if (!hasFocus) (listener.activity.ccvEt.text!!.isNotEmpty()) else true
    }
}
