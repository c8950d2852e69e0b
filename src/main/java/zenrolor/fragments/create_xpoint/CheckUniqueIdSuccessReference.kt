/*
 * Forwards each reply string unchanged to the wrapped CheckUniqueIdSuccess handler.
 */
package zenrolor.fragments.create_xpoint


internal class CheckUniqueIdSuccessReference(private val onSuccessCheckId: CheckUniqueIdSuccess) :
        Function1<String, Unit> {
    override fun invoke(p1: String) {
        onSuccessCheckId.invoke(p1)
    }
}
