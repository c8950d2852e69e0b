package zenrolor.fragments.create_xpoint

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * An arity-1 function reference named "onSuccessCheckId". invoke passes the server reply straight
 * through.
 */
internal class CheckUniqueIdSuccessReference(private val onSuccessCheckId: CheckUniqueIdSuccess) :
        FunctionReferenceImpl(1,
                              null,
                              "onSuccessCheckId",
                              "invoke(Ljava/lang/String;)V",
                              0), Function1<String, Unit> {
    override fun invoke(p1: String) {
        onSuccessCheckId.invoke(p1)
    }
}
