/*
 * Wraps a NeedForSyncCheckLambda as a one-argument Kotlin function reference named syncIfNeed, so
 * calling it with a User runs the hash check and any resulting contact sync.
 */
package fragments.tabs.contacts

import entities.data.common.User

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SyncIfNeedReference(private val syncIfNeed: NeedForSyncCheckLambda) :
	FunctionReferenceImpl(1, null, "syncIfNeed", "invoke(Lentities/data/common/User;)V", 0),
	Function1<User, Any?> {

	/**
	 * Forwards the user unchanged and returns Unit from the wrapped check.
	 */
	override fun invoke(p1: User) = syncIfNeed.invoke(p1)

}
