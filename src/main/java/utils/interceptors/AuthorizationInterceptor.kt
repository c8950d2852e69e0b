/*
 * OkHttp interceptor that puts the current access token into requests that already carry an
 * Authorization header.
 */
package utils.interceptors

import core.MyArea
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only an existing header is replaced, so requests sent without one stay unauthenticated;
        // the token is read again on every call.
        return if (request.header("Authorization") != null) {
            val modifiedRequest = request
                .newBuilder()
                .header("Authorization", "appnettoken ${MyArea.accessToken}")
                .build()
            chain.proceed(modifiedRequest)
        } else {
            chain.proceed(request)
        }
    }
}
