/*
 * Builds a Retrofit call that creates an asset from an AssetProfile. The Builder collects
 * settings, the constructor copies them, and initializeCall returns the POST from CreateAsset,
 * whose result is typed as AssetCreationResponse. A non-empty header name moves the key into that
 * header, as in the binding service.
 */
package ai.garvevel.network.create

import ai.garvevel.network.AssetProfile
import ai.garvevel.network.NBService
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class AssetCreationService(val builder: Builder) :
    NBService<AssetCreationResponse, CreateAsset>(CreateAsset::class.java) {

    class Builder {
        var baseUrl: String = ""
        var apiKey: String = ""
        var assetProfile: AssetProfile = AssetProfile.Builder().build()
        var header: String? = null

        fun setBaseUrl(baseUrl: String) = apply {
            this.baseUrl = baseUrl
        }

        fun setApiKey(apiKey: String) = apply {
            this.apiKey = apiKey
        }

        fun setAssetProfile(assetProfile: AssetProfile) = apply {
            this.assetProfile = assetProfile
        }

        fun setHeader(header: String?) = apply {
            this.header = header
        }

        fun build() = AssetCreationService(this)
    }

    private val assetProfile: AssetProfile
    private val header: String?

    init {
        // Sets baseUrl and apiKey inherited from NBService. Neither is checked, so the empty
        // defaults pass through.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        assetProfile = builder.assetProfile
        header = builder.header
    }

    override fun baseUrl(): String = baseUrl

    override fun initializeCall(): Call<AssetCreationResponse> = createAsset()

    private fun createAsset(): Call<AssetCreationResponse> {
        val dataObject =  JsonObject().apply {
            addProperty("custom_id", assetProfile.customId)
            addProperty("description", assetProfile.description)
            addProperty("name", assetProfile.name)
            // Gson turns attributes into a JSON tree, so they nest as structured JSON under
            // "attributes" rather than as a quoted string.
            add("attributes",Gson().toJsonTree(assetProfile.attributes))
        }
        val requestBody: RequestBody = Gson().toJson(dataObject).toRequestBody("application/json".toMediaTypeOrNull())
        // With a custom header name the key goes there as is, otherwise as the "key" query parameter
        val apiKeyString: String?
        var headerMap = emptyMap<String, String>()
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the key
        // query parameter.
        if (!TextUtils.isEmpty(header)){
            headerMap = mapOf(header!! to apiKeyWithBearer())
            apiKeyString = null
        } else {
            apiKeyString = apiKey
        }
        // An empty headerMap adds no headers. Returning the Call does not send the request.
        return getService().sendData(apiKeyString, headerMap, requestBody)
    }
}
