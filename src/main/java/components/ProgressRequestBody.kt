package components

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class ProgressRequestBody(
        private val requestBody: RequestBody,
        private val listener: RequestBodyListener // object passed as a parameter
) : RequestBody() {

    /**
     * Replaced on each writeTo, so a repeated write starts counting from zero again.
     */
    private lateinit var countingSink: CountingSink //a decorator that does nothing but count.

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        // -1 marks an unknown length, and the listener then receives -1 as the total.
        return try {
            val contentLength = requestBody.contentLength()
            contentLength
        } catch (e: IOException) {
            -1
        }
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        countingSink = CountingSink(sink)
        // we have bytes we can write to the countingSink and it will count the bytes.
        // Buffering the CountingSink, which wraps the original one.
        val bufferedSink = Okio.buffer(countingSink)
        // it writes the source, which is intercepted in the countingSink
        requestBody.writeTo(bufferedSink)
        // Without flush not all of the buffered content would reach the countingSink.
        bufferedSink.flush()
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {

        private var bytesWritten = 0L
        // Reports our progress to the listener
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            // Bytes are counted only after the delegate write returns, so a failed write is never
            // reported.
            super.write(source, byteCount)
            // Byte size keeps track, each bytes we write.
            bytesWritten += byteCount
            // The total is re-read from the wrapped body on every chunk; for example, 4096 of
            // 16384 bytes is 25 percent.
            listener.onRequestProgress(bytesWritten, contentLength())
        }

    }

}
