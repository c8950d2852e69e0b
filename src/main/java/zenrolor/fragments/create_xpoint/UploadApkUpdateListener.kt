/*
 * Turns request-body write progress into whole percentages on an Rx emitter, emitting nothing once
 * the subscriber has disposed.
 */
package zenrolor.fragments.create_xpoint

import components.RequestBodyListener

import io.reactivex.ObservableEmitter

class UploadApkUpdateListener(private val emitter: ObservableEmitter<Int>): RequestBodyListener {
    override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
        // Example: 512 of 2048 bytes gives 25; the fraction is truncated, not rounded.
        val percentage = (bytesWritten * 100.0 / contentLength).toInt()

        if (!emitter.isDisposed) {
            emitter.onNext(percentage)
        }
    }
}
