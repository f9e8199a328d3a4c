/*
 * Base for one Retrofit call: a subclass supplies the base URL and builds its Call<T>, and
 * getService creates the Retrofit proxy of type S. getService builds Retrofit once, with a Gson
 * converter and either a caller-set call factory or a shared OkHttpClient. That client adds an
 * optional BASIC logger, a User-Agent interceptor and, when a context is known, an app identity
 * interceptor. The service, the client and the Call are each built once and cached, so
 * setCallFactory, enableDebug and getGsonBuilder only take effect before the first build.
 */
package ai.garvevel.network

import android.os.Build
import android.text.TextUtils
import com.google.gson.GsonBuilder
import okhttp3.Call.Factory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

abstract class NBService<T, S>(private val apiServiceType: Class<S>) {
    private var callFactory: Factory? = null
    lateinit var baseUrl: String
    lateinit var apiKey: String
    var cluster: String? = null
    private var okHttpClient: OkHttpClient? = null
    private var enableDebug = false
    private var retrofit: Retrofit? = null

    /**
     * Built once when the instance is constructed, so the timestamp, user ID and UUID reflect that
     * moment, and app info and UUID are empty if UserAgentInfo wasn't initialized yet. Spaces in
     * maker and model become '-' and '_', and the text is forced to printable ASCII because OkHttp
     * rejects other characters in header values.
     */
    private val userAgentString =
        String.format(
            "NBMobileSDK/1.0 App/%s SDK/%s (Android/%s; CP/%s) Device/Android-%s (ABI/%s; MFR/%s-%s) NBID/%s (%s) %s",
            UserAgentInfo.getPackageInfo(),
            BuildConfig.NB_TRACKING_VERSION_STRING,
            BuildConfig.GIT_REVISION_SHORT,
            if (TextUtils.isEmpty(UserAgentInfo.crossPlatformInfo)) "none" else UserAgentInfo.crossPlatformInfo,
            Build.VERSION.RELEASE,
            getCpuAbi(),
            Build.MANUFACTURER.replace(" ".toRegex(), "-"),
            Build.MODEL.replace(" ".toRegex(), "_"),
            UserAgentInfo.getAssetTrackingUUid(),
            System.currentTimeMillis(),
            if (TextUtils.isEmpty(UserAgentInfo.userId)) "" else "UID/" + UserAgentInfo.userId,
        ).toHumanReadableAscii()

    /**
     * Falls back to "unknown" when the ABI list is empty or reading it throws.
     */
    private fun getCpuAbi(): String {
        return try {
            Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    fun apiKeyWithBearer(): String {
        return apiKey
    }

    abstract fun baseUrl(): String

    abstract fun initializeCall(): Call<T>

    private var call: Call<T>? = null

    /**
     * Creates the Call on first use and returns that same one afterwards; a Retrofit Call can run
     * only once, so use cloneCall to repeat a request.
     */
    fun getCall(): Call<T> {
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
     * Creates the call if needed and then cancels it, after which the cached call can't be
     * executed.
     */
    fun cancelCall() {
        getCall().cancel()
    }

    fun cloneCall(): Call<T> {
        return getCall().clone()
    }

    private var service: S? = null

    /**
     * A caller-set call factory takes precedence over the shared OkHttpClient; the proxy is
     * cached, so later factory changes are ignored.
     */
    fun getService(): S {
        if (service != null) {
            return service!!
        }
        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(
                GsonConverterFactory.create(
                    getGsonBuilder().create()
                )
            )
        if (null != callFactory) {
            retrofitBuilder.callFactory(callFactory!!)
        } else {
            retrofitBuilder.client(getOkHttpClient())
        }
        retrofit = retrofitBuilder.build()
        return retrofit?.create(apiServiceType)?.also {
            service = it
        }!!
    }

    fun getRetrofit(): Retrofit? {
        return retrofit
    }

    /**
     * Subclasses can override this to register adapters; it is read only when the service is first
     * built.
     */
    open fun getGsonBuilder(): GsonBuilder {
        return GsonBuilder()
    }

    fun isEnableDebug(): Boolean {
        return enableDebug
    }

    fun enableDebug(enableDebug: Boolean) {
        this.enableDebug = enableDebug
    }

    fun setCallFactory(callFactory: Factory?) {
        this.callFactory = callFactory
    }

    @Synchronized
    fun getOkHttpClient(): OkHttpClient {
        if (okHttpClient == null) {
            val builder = OkHttpClient.Builder()
            if (isEnableDebug()) {
                val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BASIC
                }
                // Added first, so as an application interceptor it sees each request before the
                // interceptors below change it.
                builder.addInterceptor(httpLoggingInterceptor)
            }
            builder.addInterceptor(
                UserAgentInterceptor(
                    userAgentString
                )
            )
            // Skipped when UserAgentInfo.initialize hasn't run.
            UserAgentInfo.appContext?.let { builder.addInterceptor(AppIdentityInterceptor(it)) }
            okHttpClient = builder.build()
        }
        return okHttpClient!!
    }

    companion object {
        protected const val MAX_URL_SIZE = 8192
    }

    // Replaces every code point outside printable ASCII with '?'
    private fun String.toHumanReadableAscii(): String {
        var checkpoint = 0
        // Fast path: when every char is printable ASCII, the string is returned unchanged. At the
        // first other char, the clean prefix is copied and the rest is replaced code point by code
        // point.
        for (c in indices) {
            if (this[c].code in 32..126) {
                checkpoint += 1
                continue
            }
            return Buffer()
                .apply {
                    writeUtf8(this@toHumanReadableAscii, 0, checkpoint)
                    while (checkpoint < length) {
                        // Working by code point makes a surrogate pair a single '?'; for example,
                        // "Café" becomes "Caf?".
                        val c = codePointAt(checkpoint)
                        writeUtf8CodePoint(if (c in 32..126) c else '?'.code)
                        checkpoint += Character.charCount(c)
                    }
                }
                .readUtf8()
        }
        return this
    }
}
