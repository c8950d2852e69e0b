package zenrolor.fragments.create_xpoint

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * An arity-1 function reference named "onFailCheckId". invoke passes the error straight through
 * unchanged.
 */
internal class CheckUniqueIdFailureReference(private val onFailCheckId: CheckUniqueIdFailure) :
        FunctionReferenceImpl(1,
                              null,
                              "onFailCheckId",
                              "invoke(Ljava/lang/Throwable;)V",
                              0), Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        onFailCheckId.invoke(p1)
    }
}
