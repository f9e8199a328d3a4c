/*
 * Base class for one Retrofit endpoint: a subclass supplies the base URL and builds its Call<T>,
 * usually from getService(). This class lazily builds and caches the Retrofit instance, the
 * service S, the OkHttp client and the single call. getService uses the Gson converter with either
 * a call factory set by the caller or the default client. That client adds optional logging, a
 * user-agent header and app identity. enableDebug and setCallFactory must run before the first
 * getService or getOkHttpClient call, because the cached objects never pick up later changes.
 */
package ai.garvevel.network

import android.os.Build
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * S is the Retrofit interface type passed to Retrofit.create; T is the response body type of the
 * call this service wraps.
 */
abstract class NBService<T,S>(private val APIServiceType: Class<S> ) {
    private var enableDebug = false
    private var okHttpClient: OkHttpClient? = null
    private var callFactory: okhttp3.Call.Factory? = null
    private var retrofit: Retrofit? = null
    private var call: Call<T>? = null
    private var service: S? = null

    lateinit var baseUrl:String
    lateinit var apiKey:String
    var cluster: String? = null
    private val userAgentString: String

    /**
     * The user agent is built once per instance, so the timestamp is the construction time, not
     * the request time. If UserAgentInfo.initialize has not run yet, the app and NBID parts are
     * empty.
     */
    init {
        val appInfo = UserAgentInfo.getPackageInfo()
        val cp = if (UserAgentInfo.crossPlatformInfo.isNullOrEmpty()) "none" else UserAgentInfo.crossPlatformInfo
        userAgentString = toHumanReadableAscii(
            "NBMobileSDK/1.0 App/${appInfo} SDK/Nbtracking-2.4.3 (Android/5bacb81; CP/$cp) Device/Android-${Build.VERSION.RELEASE} (ABI/${getCpuAbi()}; MFR/${Build.MANUFACTURER.replace(" ", "-")}-${Build.MODEL.replace(" ", "_")}) NBID/${UserAgentInfo.getAssetTrackingUUid()} (${System.currentTimeMillis()}) ${if (UserAgentInfo.userId.isNullOrEmpty()) "" else "UID/${UserAgentInfo.userId}"}"
        )
    }

    private fun getCpuAbi(): String {
        return try {
            // Reports only the device's most preferred ABI, the first entry in the list.
            Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    fun getRetrofit() = retrofit

    private fun getCallFactory(): okhttp3.Call.Factory? = callFactory

    // Convert any non-printable, non-7-bit chars to question marks to prevent IllegalArgumentException
    private fun toHumanReadableAscii(s: String): String {
        // Scans forward while every code point is printable ASCII (32 to 126) and returns s
        // untouched in that case. Otherwise it copies the good prefix and replaces each later bad
        // code point with one '?'. For example, "héllo" stops at index 1 and becomes "h?llo". A
        // surrogate-pair emoji counts as one code point, so it becomes a single '?'.
        var i = 0
        val length = s.length
        while (i < length) {
            val c = s.codePointAt(i)
            if (c > 31 && c < 127) {
                i += Character.charCount(c)
            } else {
                val buffer = Buffer()
                buffer.writeUtf8(s, 0, i)
                while (i < length) {
                    val c2 = s.codePointAt(i)
                    buffer.writeUtf8CodePoint(if (c2 > 31 && c2 < 127) c2 else '?'.code)
                    i += Character.charCount(c2)
                }
                return buffer.readUtf8()
            }
        }
        return s
    }

    fun apiKeyWithBearer():String{
        var token = apiKey
        return token
    }

    abstract fun baseUrl(): String

    abstract fun initializeCall(): Call<T>

    //This is retrofit call
    fun getCall(): Call<T> {
        // The first use creates the call through the subclass and caches it, so later execute,
        // enqueue and cancel calls all act on that same instance.
        if (call == null) {
            call = initializeCall()
        }
        return call!!
    }

    @Throws(IOException::class)
    fun executeCall(): Response<T> {
        return getCall().execute()
    }

    fun enqueueCall(callback: Callback<T>) {
        getCall().enqueue(callback)
    }

    /**
     * If no call exists yet, this first creates one and then cancels it.
     */
    fun cancelCall() {
        getCall().cancel()
    }

    //In order to re-use retrofit class
    fun cloneCall(): Call<T> {
        // A Retrofit Call can be executed only once, so a new request with the same parameters
        // needs this copy.
        return getCall().clone()
    }

    /**
     * Get retrofit interface
     *
     * @return retrofit interface
     */
    fun getService(): S {
        if (service != null) {
            return service!!
        }
        val builder =
            Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGsonBuilder().create()))
        // A caller-set call factory takes precedence, and in that case the OkHttp client with its
        // user-agent and identity interceptors is not used.
        val callFactory = getCallFactory()
        if (callFactory != null) {
            builder.callFactory(callFactory)
        } else {
            builder.client(getOkHttpClient())
        }
        retrofit = builder.build()
        // The service is cached, so setCallFactory or baseUrl changes after this point have no
        // effect on this instance.
        service = retrofit!!.create(APIServiceType)
        return service!!
    }


    open fun getGsonBuilder(): GsonBuilder {
        return GsonBuilder()
    }

    /**
     * @return whether enable network debug mode
     */
    fun isEnableDebug(): Boolean {
        return enableDebug
    }

    /**
     * @param enableDebug enable network debug mode
     */
    fun enableDebug(enableDebug: Boolean) {
        this.enableDebug = enableDebug
    }

    /**
     * Set callFactory for this http call service.
     *
     * @param callFactory the callFactory
     */
    fun setCallFactory(callFactory: okhttp3.Call.Factory?) {
        this.callFactory = callFactory
    }

    /**
     * Get the OkHttpClient
     *
     * @return Get okhttp3 client
     */
    @Synchronized
    fun getOkHttpClient(): OkHttpClient {
        // This is synchronized so that concurrent first callers build only one client. enableDebug
        // is read only here, on first build.
        if (okHttpClient == null) {
            val okHttpClientBuilder =
                OkHttpClient.Builder()
            if (isEnableDebug()) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC)
                okHttpClientBuilder.addInterceptor(loggingInterceptor)
            }
            val userAgentInterceptor: Interceptor = UserAgentInterceptor(userAgentString)
            okHttpClientBuilder.addInterceptor(userAgentInterceptor)
            // The identity interceptor is added only when initialize ran before this client was
            // built.
            if (UserAgentInfo.appContext != null) {
                val appIdentityInterceptor = AppIdentityInterceptor(UserAgentInfo.appContext!!)
                okHttpClientBuilder.addInterceptor(appIdentityInterceptor)
            }


            okHttpClient = okHttpClientBuilder.build()
        }
        return okHttpClient!!
    }


    companion object {
        protected const val MAX_URL_SIZE = 8192
    }

}
