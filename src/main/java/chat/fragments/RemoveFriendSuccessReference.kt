/*
 * Forwards each removal count unchanged to the wrapped RemoveFriendOnSuccess handler.
 */
package chat.fragments

internal class RemoveFriendSuccessReference(
    private val onSuccess: RemoveFriendOnSuccess
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        onSuccess.invoke(p1)
    }
}
