/*
 * Passes while the CCV field has focus; once focus leaves, it requires exactly three characters.
 */
package activities


class CcvLengthCheck(
    private val listener: CcvFocusListener,
    private val hasFocus: Boolean
) : Function0<Boolean> {
    
    override fun invoke(): Boolean =
        if (!hasFocus) (listener.activity.ccvEt.text!!.length == 3) else true
}
