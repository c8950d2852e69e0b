/*
 * Kotlin Function1 singleton that prints the stack trace of the throwable it receives.
 */
package fragments.tabs.contacts

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object NeedForSyncCheckErrorLambda : Function1<Throwable, Unit?> {

	override fun invoke(throwable: Throwable) = throwable.printStackTrace()

}
