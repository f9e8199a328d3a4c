/*
 * Builds the Retrofit call that fetches one asset's details. The builder collects base URL, API
 * key, asset id and an optional header name, and init copies them into the service. initializeCall
 * then picks how the key travels before calling GetAsset.getAssetDetail.
 */
package ai.garvevel.network.get

import ai.garvevel.network.NBService
import android.text.TextUtils
import retrofit2.Call

class GetAssetService(val builder: Builder) :
    NBService<GetAssetResponse, GetAsset>(GetAsset::class.java) {
    private val assetId: String
    private val header: String?

    init {
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        assetId = builder.assetId
        header = builder.header
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<GetAssetResponse> {
        // Only one of these ends up set: a non-empty header name fills the map and leaves key
        // null, which Retrofit then omits from the query.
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
        return getService().getAssetDetail(assetId, key, header)
    }

    class Builder {
        var baseUrl = ""
        var apiKey= ""
        var assetId = ""
        /**
         * Null by default, so the key goes in the query unless setApiHeader is called with a
         * non-empty name.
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

        fun setApiHeader(header: String?): Builder {
            this.header = header
            return this
        }

        fun setAssetId(assetId: String): Builder {
            this.assetId = assetId
            return this
        }

        fun build(): GetAssetService {
            return GetAssetService(this)
        }
    }
}
