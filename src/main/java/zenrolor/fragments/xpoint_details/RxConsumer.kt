/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each accepted value straight through.
 */
package zenrolor.fragments.xpoint_details

import io.reactivex.functions.Consumer

internal class RxConsumer(private val onComplete: (Any?) -> Unit): Consumer<Any> {
    override fun accept(completable: Any?) {
        onComplete.invoke(completable)
    }

}
