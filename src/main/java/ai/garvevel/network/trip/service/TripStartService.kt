/*
 * Starts a trip by posting a JSON object built from a TripProfile and an asset id through the
 * StartTrip call interface, and expects a TripIdResponseData in the response. Builder values are
 * copied in init. startTrip() reads them only when initializeCall() runs, so the body reflects the
 * fields at that moment.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripIdResponseData
import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.call.StartTrip
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class TripStartService(val builder: Builder) : NBService<TripResponse<TripIdResponseData>, StartTrip>(StartTrip::class.java) {
    private val assetId: String
    /**
     * profile is a public var, so replacing it after build() changes the body of the next call
     * made through initializeCall().
     */
    var profile: TripProfile
    private val header: String?

    init {
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        // Only profile is lateinit in Builder, so build() throws
        // UninitializedPropertyAccessException without setTripProfile; baseUrl, apiKey and assetId
        // fall back to empty strings instead.
        profile = builder.profile
        cluster = builder.cluster
        assetId = builder.assetId
        header = builder.header
    }

    private fun startTrip(): Call<TripResponse<TripIdResponseData>> {
        val jsonObject: JsonObject = JsonObject().apply {
            addProperty("description", profile.description)
            addProperty("name", profile.name)
            // Nested profile values are added as JSON trees rather than strings, so attributes,
            // meta_data and stops appear as structured JSON inside the body.
            add("attributes", Gson().toJsonTree(profile.attributes))
            add("meta_data", Gson().toJsonTree(profile.metaData))
            addProperty("custom_id", profile.customId)
            addProperty("asset_id", assetId)
            add("stops", Gson().toJsonTree(profile.stops))
        }
        val body = Gson().toJson(jsonObject).toRequestBody("application/json".toMediaTypeOrNull())
        // With a custom header the key goes in that header, otherwise it is passed as the key parameter
        var authHeaders: Map<String, String> = emptyMap()
        var key: String? = null
        // For a null or "" header, key is apiKey and authHeaders stays empty; for "Auth",
        // authHeaders is {"Auth" to apiKeyWithBearer()} and key stays null.
        if (!header.isNullOrEmpty()) {
            authHeaders = mapOf(header to apiKeyWithBearer())
        } else {
            key = apiKey
        }
        return getService().sendData(cluster, key, authHeaders, body)
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<TripResponse<TripIdResponseData>> = startTrip()

    class Builder {
        var baseUrl = ""
        var apiKey = ""
        lateinit var profile: TripProfile
        var cluster: String? = null
        var assetId = ""
        var header: String? = null
        fun setBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun setAssetId(assetId: String) = apply { this.assetId = assetId }
        fun setCluster(cluster: String?) = apply { this.cluster = cluster }
        fun setTripProfile(profile: TripProfile) = apply { this.profile = profile }
        fun setApiHeader(header: String?) = apply { this.header = header }

        fun build(): TripStartService {
            return TripStartService(this)
        }
    }

}
