/*
 * Ends a trip by sending a JSON body that holds only the trip id through the EndTrip call
 * interface. The Builder collects the settings and build() hands it to the constructor. The init
 * block then copies them into inherited and private fields. Each initializeCall() builds the
 * request again, and the header setting decides where the API key goes.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.call.EndTrip
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call

class TripEndService(val builder: Builder) : NBService<TripResponse<Unit>, EndTrip>(EndTrip::class.java) {
    private val header: String?
    private var tripId: String

    /**
     * Builder declares baseUrl, apiKey and tripId as lateinit, so build() throws
     * UninitializedPropertyAccessException unless setBaseUrl, setApiKey and setTripId were all
     * called first; cluster and header may stay null.
     */
    init {
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        cluster = builder.cluster
        tripId = builder.tripId
        header = builder.header
    }

    private fun endTrip(): Call<TripResponse<Unit>> {
        val jsonObject: JsonObject = JsonObject().apply {
            addProperty("id", tripId)
        }
        val body = Gson().toJson(jsonObject).toRequestBody("application/json".toMediaTypeOrNull())

        // With a custom header the key goes in that header, otherwise it is passed as the key parameter
        var authHeaders: Map<String, String> = emptyMap()
        var key: String? = null
        // A null or empty header means the key travels as a plain value, and the extra-header map
        // stays empty.
        if (!header.isNullOrEmpty()) {
            // For header "X-Api" the map becomes {"X-Api" to apiKeyWithBearer()} while key stays
            // null, so sendData receives the credential in one place only.
            authHeaders = mapOf(header to apiKeyWithBearer())
        } else {
            key = apiKey
        }
        return getService().sendData(cluster, key, authHeaders, body)
    }

    override fun baseUrl(): String {
       return baseUrl
    }

    override fun initializeCall(): Call<TripResponse<Unit>> = endTrip()

    class Builder {
        lateinit var baseUrl: String
        lateinit var apiKey: String
        var cluster: String? = null
        var header :String? = null
        lateinit var tripId: String
        fun setBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun setTripId(tripId: String) = apply { this.tripId = tripId }
        fun setCluster(cluster: String?) = apply { this.cluster = cluster}
        fun setApiHeader(header: String?) = apply { this.header = header}
        fun build(): TripEndService {
            return TripEndService(this)
        }
    }

}
