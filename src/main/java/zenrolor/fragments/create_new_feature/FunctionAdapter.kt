/*
 * Wraps a Kotlin lambda as an RxJava Function; apply returns the lambda's result for each item.
 */
package zenrolor.fragments.create_new_feature

import io.reactivex.functions.Function

internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any): Any? = function(t)
}
