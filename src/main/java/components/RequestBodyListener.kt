/*
 * Receives upload progress: cumulative bytes written and the total length, or -1 when the length
 * lookup fails.
 */
package components

interface RequestBodyListener {
    fun onRequestProgress(bytesWritten: Long, contentLength: Long)
}
