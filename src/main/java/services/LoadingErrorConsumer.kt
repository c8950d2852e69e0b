/*
 * An RxJava error consumer that discards every Throwable it receives, including null.
 */
package services

import io.reactivex.functions.Consumer

internal object LoadingErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        //ignore the error.
    }
}
