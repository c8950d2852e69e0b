/*
 * Passes while the address field has focus; once focus leaves, it requires non-empty text.
 */
package activities


class AddressNotEmptyCheck(
    private val listener: AddressFocusListener,
    private val hasFocus: Boolean
) :
    Function0<Boolean> {
    
    override fun invoke(): Boolean {
        return if (!hasFocus) (listener.activity.addressEt.text!!.isNotEmpty()) else true
    }
}
