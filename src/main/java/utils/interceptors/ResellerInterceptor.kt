/*
 * OkHttp interceptor that makes sure each outgoing request carries the reseller host header.
 */
package utils.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ResellerInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A value set by the caller wins, and the fixed default host is added only when the header
        // is missing.
        return if (request.header("x-myarea-reseller-host") == null) {
            val modifiedRequest = request
                .newBuilder()
                .header("x-myarea-reseller-host", "reseller-host.example")
                .build()
            chain.proceed(modifiedRequest)
        } else {
            chain.proceed(request)
        }
    }
}
