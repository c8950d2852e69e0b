/*
 * Wraps a Kotlin lambda as an RxJava Consumer; accept passes each item to it.
 */
package zenrolor.fragments.create_new_feature

import io.reactivex.functions.Consumer

internal class ConsumerAdapter(private val function: (Any?) -> Unit?) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
