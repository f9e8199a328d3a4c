/*
 * Sends a PUT that updates one asset's description, name and attributes from an AssetProfile. The
 * Builder collects the base URL, API key, asset id, profile and an optional header name. The
 * constructor copies them into this service, including the inherited baseUrl and apiKey. When
 * initializeCall is invoked, it serializes the profile to JSON and creates the Retrofit call,
 * placing the key either in the named header or in the query.
 */
package ai.garvevel.network.update

import ai.garvevel.network.AssetProfile
import ai.garvevel.network.NBService
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class AssetUpdateService(val builder: Builder) :
    NBService<Void, UpdateAsset>(UpdateAsset::class.java) {
    private val assetId: String
    private val assetProfile: AssetProfile

    private val header: String?

    init {
        // baseUrl and apiKey belong to NBService, so they are assigned here rather than declared
        // in this class.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        assetId = builder.assetId
        assetProfile = builder.assetProfile
        header = builder.header
    }

    class Builder {
        var baseUrl: String = ""
            internal set
        var apiKey: String = ""
            internal set

        var assetId: String = ""
            internal set

        /**
         * Defaults to a profile from an empty AssetProfile.Builder, so a service built without
         * setAssetProfile still has a profile to serialize.
         */
        var assetProfile: AssetProfile = AssetProfile.Builder().build()
            internal set

        var header: String? = null
            internal set

        fun setBaseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        fun setApiKey(apiKey: String): Builder {
            this.apiKey = apiKey
            return this
        }

        fun setAssetId(assetId: String): Builder {
            this.assetId = assetId
            return this
        }

        fun setAssetProfile(assetProfile: AssetProfile): Builder {
            this.assetProfile = assetProfile
            return this
        }

        fun build(): AssetUpdateService {
            return AssetUpdateService(this)
        }

        fun setHeader(header: String?): Builder {
            this.header = header
            return this
        }
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<Void> {
        return updateAsset()
    }

    private fun updateAsset(): Call<Void> {
        val jsonObject = JsonObject()
        jsonObject.addProperty("description", assetProfile.description)
        jsonObject.addProperty("name", assetProfile.name)
        // toJsonTree keeps the attributes' own JSON structure in the body instead of flattening
        // them into a string property.
        jsonObject.add("attributes", Gson().toJsonTree(assetProfile.attributes))
        val json = Gson().toJson(jsonObject)
        val body = json.toRequestBody("application/json".toMediaTypeOrNull())
        var extraHeaders = emptyMap<String, String>()
        var key: String? = null
        // With a custom header name the key goes there as is, otherwise as a query parameter
        if (!TextUtils.isEmpty(header)) {
            // TextUtils.isEmpty treats null as empty, so header is non-null here, and key stays
            // null so Retrofit leaves it out of the query.
            extraHeaders = mapOf(header!! to apiKeyWithBearer())
        } else {
            key = apiKey
        }
        return getService().sendData(assetId, key, extraHeaders, body)
    }
}
