/*
 * Forwards each Throwable unchanged to the wrapped CheckUniqueIdFailure handler.
 */
package zenrolor.fragments.create_xpoint


internal class CheckUniqueIdFailureReference(private val onFailCheckId: CheckUniqueIdFailure) :
        Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        onFailCheckId.invoke(p1)
    }
}
