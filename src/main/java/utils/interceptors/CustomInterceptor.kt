/*
 * OkHttp interceptor that lets the request run through the rest of the chain and then adjusts only
 * the response status code.
 */
package utils.interceptors

import entities.enums.ServerErrorCode
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CustomInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // A "no content" reply is passed on as a plain 200
        if (originalResponse.code() == ServerErrorCode.NO_CONTENT.number) {
            // newBuilder keeps the body and headers, so callers see the same payload with a
            // success code.
            return originalResponse.newBuilder().code(200)
                .build()
        }
        return originalResponse
    }
}
