/*
 * An RxJava consumer that accepts Long ticks and does nothing with them.
 */
package services

import io.reactivex.functions.Consumer

internal object GroupStatusTickConsumer : Consumer<Long> {

    override fun accept(t: Long?) {
        //ignore the tick.
    }
}
