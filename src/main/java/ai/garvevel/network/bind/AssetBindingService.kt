/*
 * Builds a Retrofit call that binds a device to an asset. The Builder collects settings, the
 * constructor copies them into the service, and initializeCall returns the POST from BindAsset.
 * The asset id goes in the path and only the device id goes in the body. The call is built but not
 * sent here.
 */
package ai.garvevel.network.bind

import ai.garvevel.network.NBService
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class AssetBindingService(val builder: Builder) :
    NBService<Void, BindAsset>(BindAsset::class.java) {

    class Builder {
        var baseUrl: String = ""
        var apiKey: String = ""
        var deviceId:String = ""
        var assetId:String = ""
        var header: String? = null

        fun setBaseUrl(baseUrl: String) = apply {
            this.baseUrl = baseUrl
        }

        fun setApiKey(apiKey: String) = apply {
            this.apiKey = apiKey
        }

        fun setDeviceId(deviceId: String) = apply {
            this.deviceId = deviceId
        }

        fun setAssetId(assetId: String) = apply {
            this.assetId = assetId
        }

        fun setHeader(header: String?) = apply {
            this.header = header
        }

        fun build() = AssetBindingService(this)
    }

    private val deviceId: String
    private val assetId: String
    private val header: String?

    init {
        // baseUrl and apiKey are not declared in this class, so these writes set state inherited
        // from NBService before any call is built.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        deviceId = builder.deviceId
        assetId = builder.assetId
        header = builder.header
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<Void> {
        return bindAsset()
    }

    private fun bindAsset(): Call<Void> {
        val data = JsonObject()
        data.addProperty("device_id", deviceId)
        // For device id "d1" the body is {"device_id":"d1"} with a JSON media type.
        val requestBody: RequestBody = Gson().toJson(data).toRequestBody("application/json".toMediaTypeOrNull())
        // With a custom header name the key goes there as is, otherwise as the "key" query parameter
        val apiKeyString: String?
        var headerMap = emptyMap<String, String>()
        if (!TextUtils.isEmpty(header)) {
            // Example: header "Authorization" gives one header of that name holding the
            // apiKeyWithBearer() value, and a null query key that Retrofit leaves out of the URL.
            headerMap = mapOf(header!! to apiKeyWithBearer())
            apiKeyString = null
        } else {
            apiKeyString = apiKey
        }
        return getService().bind(assetId, apiKeyString, headerMap, requestBody)

    }
}
