/*
 * Builds the POST call that uploads an asset's tracking locations. The builder gathers base URL,
 * API key, asset id, tracking info and an optional header name, and init copies them into the
 * service. initializeCall then turns them into a Retrofit call through UploadTrackingData, with a
 * JSON body holding a locations array and a device_id string.
 */
package ai.garvevel.network.dataupload

import ai.garvevel.network.NBService
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class TrackingDataUploadService(val builder: Builder) :
    NBService<Void, UploadTrackingData>(UploadTrackingData::class.java) {
    private val assetId: String
    private val assetTrackingInfo: AssetTrackingInfo
    private val header: String?

    init {
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        assetId = builder.assetId
        assetTrackingInfo = builder.assetTrackingInfo
        header = builder.header
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<Void> {
        return uploadTrackingData()
    }

    private fun uploadTrackingData(): Call<Void> {
        val jsonObject = JsonObject()
        // toJsonTree nests the list as a JSON array under locations rather than as an escaped
        // string; an empty list gives [].
        jsonObject.add("locations", Gson().toJsonTree(assetTrackingInfo.locationDataList))
        jsonObject.addProperty("device_id", assetTrackingInfo.deviceId)
        val request = Gson().toJson(jsonObject)
        val body = request.toRequestBody("application/json".toMediaTypeOrNull())
        // Only one of these is filled below: an empty map sends no extra headers, and a null key
        // makes Retrofit leave the key query parameter out.
        var header: Map<String, String> = emptyMap()
        var key: String? = null
        // With a header name set, the key goes in that header as is; otherwise as a query parameter
        if (!TextUtils.isEmpty(this.header)) {
            header = mapOf(
                this.header!! to apiKeyWithBearer()
            )
        } else {
            key = apiKey
        }
        return getService().uploadData(assetId, key, header, body)
    }

    class Builder {
        var baseUrl = ""
        var apiKey = ""
        var assetId = ""
        /**
         * Defaults to an info with an empty device id and no locations, so an unset builder still
         * uploads {"locations":[],"device_id":""}.
         */
        var assetTrackingInfo: AssetTrackingInfo = AssetTrackingInfo.Builder().build()
        /**
         * A null or empty name sends the key as a query parameter, since TextUtils.isEmpty treats
         * both cases the same.
         */
        var header: String? = null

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

        fun setAssetTrackingInfo(assetTrackingInfo: AssetTrackingInfo): Builder {
            this.assetTrackingInfo = assetTrackingInfo
            return this
        }

        fun setApiHeader(header: String?): Builder {
            this.header = header
            return this
        }

        fun build(): TrackingDataUploadService {
            return TrackingDataUploadService(this)
        }
    }
}
