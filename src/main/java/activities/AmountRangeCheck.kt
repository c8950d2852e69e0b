/*
 * Passes only amounts from 10 to 1000 inclusive; for example, 10 and 1000 pass while 9 and 1001
 * fail.
 */
package activities

import kotlin.jvm.functions.Function0

class AmountRangeCheck(private val amountVal: Int) : Function0<Boolean> {
    
    override fun invoke(): Boolean = (amountVal in 10..1000)
}
