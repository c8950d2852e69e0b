/*
 * Builds a Retrofit implementation of DiscoverAPI that parses JSON with Gson, supports RxJava 2
 * return types and uses an OkHttp client prepared by Repository's shared setup. Each invoke builds
 * a new instance.
 */
package discover

import discover.interfaces.DiscoverAPI
import java.io.File
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import utils.Repository

object DiscoverRepositoryProvider : () -> DiscoverAPI{

    override fun invoke(): DiscoverAPI {
        val repository = Repository
        val url = "https://discover.example/"
        // Retrofit needs a base URL that ends in a slash, so the separator is appended only when
        // it is missing.
        val base = if (url.endsWith(File.separator)) url else StringBuffer(url).append(File.separator).toString()
        val gson = GsonConverterFactory.create()
        val builder = Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(gson)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val client = repository.setupOkHttp(OkHttpClient.Builder())
        builder.client(client.build())
        return builder.build().create(DiscoverAPI::class.java)
    }
}
