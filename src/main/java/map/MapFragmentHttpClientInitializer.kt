/*
 * Singleton factory function that builds a new OkHttpClient with default settings on each call.
 */
package map

import okhttp3.OkHttpClient

internal object MapFragmentHttpClientInitializer : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient()
    }
}
