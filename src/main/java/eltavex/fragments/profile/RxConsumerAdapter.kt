/*
 * Lets a Kotlin function act as an RxJava Consumer, passing each item straight to it.
 */
package eltavex.fragments.profile

import io.reactivex.functions.Consumer

class RxConsumerAdapter<T>(
    private val function: (T) -> Unit
) : Consumer<T> {
    override fun accept(item: T) {
        return function.invoke(item)
    }
}
