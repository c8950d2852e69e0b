/*
 * Builds Retrofit clients for the app's remote services, each aimed at its own base URL, with Gson
 * converters and RxJava 2 call adapters. Every builder follows the same path: make the base URL
 * end with a separator, pick the default Gson or a caller's Gson where one is accepted, attach a
 * setupOkHttp client unless one is supplied, then create the interface proxy. setupOkHttp is the
 * one shared place for timeouts and interceptors. The MyArea and ShoppingCart holders cache one
 * client each, built with a Gson that uses the shared DateDeserializer plus the PlanStatus and
 * PlanIdentifier deserializers, and an OkHttp client that carries AuthorizationInterceptor.
 */
package utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import contracts.requests.Cloud
import contracts.requests.Identity
import contracts.requests.MeOnMapApi
import contracts.requests.Signalling
import contracts.requests.Tiles
import contracts.requests.UploadService
import java.io.File
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import shopping.cart.contract.requests.CartApi
import subscriptions.PlanIdentifier
import subscriptions.PlanStatus
import utils.interceptors.AuthorizationInterceptor
import utils.interceptors.ResellerInterceptor

object Repository {

    /**
     * Base URLs for the services, with BASE_URL shared by meOnMapApi, upload, MyArea and
     * ShoppingCart. The builders add a trailing separator only when it is missing, so
     * TILES_BASE_URL, which already ends in '/', is used as is, while ID_REG_BASE_URL gets one
     * appended.
     */
    private const val BASE_URL = "https://api.service.example/"
    private const val ID_BASE_URL = "https://id.service.example/identity/.well-known/openid-configuration/"
    private const val ID_REG_BASE_URL = "https://id.service.example"
    private const val SIGNAL_BASE_URL = "https://signal.service.example:5467/"
    private const val CLOUD_BASE_URL = "https://cloud.service.example/"
    private const val TILES_BASE_URL = "https://tiles2.service.example/"

    /**
     * One deserializer instance is shared by the MyArea and ShoppingCart Gson setups, and its
     * formats lock themselves while parsing.
     */
    private val dateDeserializer: JsonDeserializer<Date> = DateDeserializer()

    /**
     * Generic builder for any Retrofit interface. It is inline with a reified T so that
     * T::class.java is available at runtime, and a null adapter or client falls back to the
     * default Gson converter or a setupOkHttp client.
     */
    inline fun <reified T> api(url: String, adapter: Gson? = null, client: OkHttpClient? = null): T {
        // Retrofit rejects a base URL whose path does not end in '/', which is why the separator
        // is appended when it is missing.
        val baseUrl =
            if (!url.endsWith(File.separator)) StringBuffer(url).append(File.separator).toString() else url
        val factory = if (adapter == null) GsonConverterFactory.create() else GsonConverterFactory.create(adapter)
        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(factory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).apply {
                // A supplied client is used exactly as given, without the timeouts or logging that
                // setupOkHttp adds.
                val httpClient = client ?: setupOkHttp(OkHttpClient.Builder()).build()
                client(httpClient)
            }.build().create(T::class.java)
    }

    /**
     * Adds the shared settings to a caller's builder and returns it unbuilt, so callers can add
     * their own interceptors first, as MyArea and ShoppingCart do. It must stay public because the
     * public inline api() calls it.
     */
    fun setupOkHttp(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val interceptor = HttpLoggingInterceptor()
        // Only request lines and status codes are logged so tokens and credentials stay out of the log
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Application interceptors run in the order they are added, so ResellerInterceptor sees
        // the request before the logger, and the logger records the request as ResellerInterceptor
        // passes it on. Connect, write and read each time out after 30 seconds.
        return builder.addInterceptor(ResellerInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
    }

    /**
     * Same steps as api() for MeOnMapApi on BASE_URL, with an optional Gson and client.
     */
    fun meOnMapApi(
        adapter: Gson? = null,
        okHttpClient: OkHttpClient? = null
    ): MeOnMapApi {
        val baseUrl =
            if (!BASE_URL.endsWith(File.separator)) {
                StringBuffer(BASE_URL).append(File.separator).toString()
            } else BASE_URL

        val factory = if (adapter == null) GsonConverterFactory.create() else GsonConverterFactory.create(adapter)

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(factory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = okHttpClient ?: setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(MeOnMapApi::class.java)
    }

    /**
     * Rooted at the OpenID configuration path, so relative endpoint paths resolve under it. It
     * always uses the default Gson and a plain setupOkHttp client, with no authorization
     * interceptor.
     */
    fun identity(): Identity {
        val baseUrl =
            if (!ID_BASE_URL.endsWith(File.separator)) {
                StringBuffer(ID_BASE_URL).append(File.separator).toString()
            } else ID_BASE_URL

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(Identity::class.java)
    }

    /**
     * Same Identity interface, but rooted at the bare host. Because that URL has no path, the
     * separator check appends '/' and gives the host root.
     */
    fun identityReg(): Identity {
        val baseUrl =
            if (!ID_REG_BASE_URL.endsWith(File.separator)) {
                StringBuffer(ID_REG_BASE_URL).append(File.separator).toString()
            } else ID_REG_BASE_URL

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(Identity::class.java)
    }

    /**
     * UploadService on BASE_URL, always with the default Gson and a plain setupOkHttp client.
     */
    fun upload(): UploadService {
        val baseUrl =
            if (!BASE_URL.endsWith(File.separator)) {
                StringBuffer(BASE_URL).append(File.separator).toString()
            } else BASE_URL

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(UploadService::class.java)
    }

    /**
     * Signalling on its own host and port, built like upload().
     */
    fun signalling(): Signalling {
        val baseUrl =
            if (!SIGNAL_BASE_URL.endsWith(File.separator)) {
                StringBuffer(SIGNAL_BASE_URL).append(File.separator).toString()
            } else SIGNAL_BASE_URL

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(Signalling::class.java)
    }

    /**
     * Like meOnMapApi, but on CLOUD_BASE_URL. A supplied client replaces setupOkHttp entirely.
     */
    fun cloud(
        adapter: Gson? = null,
        okHttpClient: OkHttpClient? = null
    ): Cloud {
        val baseUrl =
            if (!CLOUD_BASE_URL.endsWith(File.separator)) {
                StringBuffer(CLOUD_BASE_URL).append(File.separator).toString()
            } else CLOUD_BASE_URL

        val factory = if (adapter == null) GsonConverterFactory.create() else GsonConverterFactory.create(adapter)

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(factory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = okHttpClient ?: setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(Cloud::class.java)
    }

    /**
     * Tiles on its own host, always with the default Gson and a plain setupOkHttp client.
     */
    fun tiles(): Tiles {
        val baseUrl =
            if (!TILES_BASE_URL.endsWith(File.separator)) {
                StringBuffer(TILES_BASE_URL).append(File.separator).toString()
            } else TILES_BASE_URL

        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .apply {
                val client = setupOkHttp(OkHttpClient.Builder()).build()
                client(client)
            }
            .build().create(Tiles::class.java)
    }

    /**
     * Holds one MyArea client that is created on first use and reused afterwards.
     */
    object MyArea {

        /**
         * Null until the first getInstance() call, after which it holds the client that every
         * later call returns.
         */
        private var myArea: contracts.requests.MyArea? = null

        fun getInstance(): contracts.requests.MyArea {
            if (myArea == null) {
                // The cached client parses Date, PlanStatus and PlanIdentifier fields with the
                // registered deserializers. It sends each request through AuthorizationInterceptor
                // and ResellerInterceptor before setupOkHttp appends its timeouts and logger.
                myArea = createInstance(
                    GsonBuilder().registerTypeAdapter(Date::class.java, dateDeserializer)
                        .registerTypeAdapter(PlanStatus::class.java, PlanStatus.Deserializer())
                        .registerTypeAdapter(PlanIdentifier::class.java, PlanIdentifier.Deserializer()).create(),
                    OkHttpClient.Builder().addInterceptor(AuthorizationInterceptor()).addInterceptor(ResellerInterceptor())
                        .let { setupOkHttp(it).build() }
                )
            }
            // Non-null here because the branch above assigned it if it was empty.
            return myArea!!
        }

        /**
         * Without the renamed getter, Kotlin would generate getInstance() for this property and
         * clash on the JVM with the function of that name. Java callers see instance() instead.
         */
        @get:JvmName("instance")
        val instance: contracts.requests.MyArea
            get() = getInstance()

        /**
         * Builds a fresh client and does not cache it. Called with no arguments, it gets the
         * default Gson and a client without AuthorizationInterceptor, so only getInstance()
         * supplies the custom setup.
         */
        fun createInstance(
            adapter: Gson? = null,
            client: OkHttpClient? = null
        ): contracts.requests.MyArea {
            val baseUrl =
                if (!BASE_URL.endsWith(File.separator)) {
                    StringBuffer(BASE_URL).append(File.separator).toString()
                } else BASE_URL

            val factory = if (adapter == null) GsonConverterFactory.create() else GsonConverterFactory.create(adapter)

            return Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).apply {
                    val httpClient = client ?: setupOkHttp(OkHttpClient.Builder()).build()
                    client(httpClient)
                }.build().create(contracts.requests.MyArea::class.java)
        }
    }

    /**
     * Same caching pattern as MyArea, for CartApi on BASE_URL.
     */
    object ShoppingCart {

        private var shoppingCart: CartApi? = null

        /**
         * Built on the first call with the same Gson adapters and interceptor chain as
         * MyArea.getInstance(), then reused for every later call.
         */
        fun getInstance(): CartApi {
            if (shoppingCart == null) {
                shoppingCart = createInstance(
                    GsonBuilder()
                        .registerTypeAdapter(Date::class.java, dateDeserializer)
                        .registerTypeAdapter(PlanStatus::class.java, PlanStatus.Deserializer())
                        .registerTypeAdapter(PlanIdentifier::class.java, PlanIdentifier.Deserializer()).create(),
                    OkHttpClient.Builder().addInterceptor(AuthorizationInterceptor()).addInterceptor(ResellerInterceptor())
                        .let { setupOkHttp(it).build() }
                )
            }
            return shoppingCart!!
        }

        /**
         * Uncached builder whose null arguments fall back to the default Gson and a plain
         * setupOkHttp client.
         */
        fun createInstance(
            adapter: Gson? = null,
            client: OkHttpClient? = null
        ): CartApi {
            val baseUrl =
                if (!BASE_URL.endsWith(File.separator)) {
                    StringBuffer(BASE_URL).append(File.separator).toString()
                } else BASE_URL

            val factory = if (adapter == null) GsonConverterFactory.create() else GsonConverterFactory.create(adapter)

            return Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).apply {
                    val httpClient = client ?: setupOkHttp(OkHttpClient.Builder()).build()
                    client(httpClient)
                }.build().create(CartApi::class.java)
        }
    }

    /**
     * Turns a JSON string into a Date by trying the patterns in someFormats in array order.
     */
    private class DateDeserializer : JsonDeserializer<Date> {
        // Tries each known format in turn; null if none of them matches
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
            // A null string comes only from a null element, and that case raises
            // IllegalArgumentException rather than returning null.
            val dateStr = json?.asString
            return if (dateStr == null)
                throw IllegalArgumentException("Invalid Date data type")
            else
                DateDeserializer.someFormats.fold(null) { accumulator: Date?, format: SimpleDateFormat ->
                    accumulator ?: try {
                        // SimpleDateFormat keeps mutable parse state and these instances are
                        // shared, so each parse locks its own format. Once a format has matched,
                        // the ?: above skips the remaining formats without parsing.
                        synchronized(format) { format.parse(dateStr) }
                    } catch (e: ParseException) {
                        // A mismatch leaves the accumulator null, so the next pattern gets its
                        // turn.
                        null
                    }
                }
        }

        companion object {
            /**
             * Order matters because parse(String) need not consume the whole text, so the first
             * pattern whose prefix fits wins; the more detailed patterns with milliseconds and
             * zone offsets come first. Patterns without a zone are read in the JVM's default time
             * zone, and Locale.ROOT keeps parsing independent of the device language.
             */
            private val someFormats = arrayOf(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT),
                SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ROOT)
            )
        }
    }
}
