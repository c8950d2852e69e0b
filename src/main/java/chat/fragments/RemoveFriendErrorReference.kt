/*
 * Forwards each Throwable to the wrapped RemoveFriendOnError handler, nothing else.
 */
package chat.fragments

internal class RemoveFriendErrorReference(
    private val onError: RemoveFriendOnError
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        onError.invoke(p1)
    }
}
