/*
 * Passes while the phone field has focus; once focus leaves, it requires non-empty text.
 */
package activities


class PhoneNotEmptyCheck(
    private val listener: PhoneFocusListener,
    private val hasFocus: Boolean
) :
    Function0<Boolean> {
    
    override fun invoke(): Boolean {
        return if (!hasFocus) (listener.activity.phoneEt.text!!.isNotEmpty()) else true
    }
}
