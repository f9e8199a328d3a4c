/*
 * Updates an existing trip by sending a JSON body built from a TripUpdateProfile plus an asset id.
 * The trip id is passed to sendData as its own argument, not inside the body. The Builder's
 * settings are copied in init, and updateTrip() builds the body and the credentials when
 * initializeCall() runs.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripUpdateProfile
import ai.garvevel.network.trip.call.UpdateTrip
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class UpdateTripService(val builder: Builder) : NBService<TripResponse<Unit>, UpdateTrip>(UpdateTrip::class.java) {
    private val profile: TripUpdateProfile
    private val assetId: String
    private val tripId: String
    private val header: String?

    init {
        // Builder declares baseUrl, apiKey, profile, assetId and tripId as lateinit, so build()
        // fails with UninitializedPropertyAccessException unless all five setters ran; only
        // cluster and header may be left null.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        profile = builder.profile
        cluster = builder.cluster
        assetId = builder.assetId
        tripId = builder.tripId
        header = builder.header
    }

    private fun updateTrip(): Call<TripResponse<Unit>> {
        // The fields mirror the trip start body without custom_id; the trip being changed is
        // identified only by tripId in the sendData call.
        val jsonObject: JsonObject = JsonObject().apply {
            addProperty("description", profile.description)
            addProperty("name", profile.name)
            add("attributes", Gson().toJsonTree(profile.attributes))
            add("meta_data", Gson().toJsonTree(profile.metaData))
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
        // tripId is an extra leading argument here, ahead of the cluster, key, headers and body
        // that the start and end calls also pass.
        return getService().sendData(tripId, cluster, key, authHeaders, body)
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<TripResponse<Unit>> = updateTrip()



    class Builder {
        lateinit var baseUrl: String
        lateinit var apiKey: String
        lateinit var profile: TripUpdateProfile
        var cluster: String? = null
        lateinit var assetId: String
        lateinit var tripId: String
        var header: String? = null
        fun setBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun setAssetId(assetId: String) = apply { this.assetId = assetId }
        fun setTripId(tripId: String) = apply { this.tripId = tripId }
        fun setCluster(cluster: String?) = apply { this.cluster = cluster }
        fun setTripProfile(profile: TripUpdateProfile) = apply { this.profile = profile }
        fun setApiHeader(header: String?) = apply { this.header = header }
        fun build(): UpdateTripService {
            return UpdateTripService(this)
        }
    }

}
