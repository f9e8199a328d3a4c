/*
 * Fetches one trip's details as TripResponse<TripResponseData> through the GetTrip interface.
 * Builder gathers the settings and build() hands it to the constructor. init then copies them into
 * NBService's baseUrl, apiKey and cluster and into the private tripId and header. initializeCall()
 * hands off to getTrip(), which chooses how the key is sent and calls sendData.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripResponseData
import ai.garvevel.network.trip.call.GetTrip
import retrofit2.Call

class GetTripInfoService(val builder: Builder) :
    NBService<TripResponse<TripResponseData>, GetTrip>(
        GetTrip::class.java
    ) {

    private val tripId: String
    private val header: String?

    init {
        // Reading an unset lateinit property (baseUrl, apiKey or tripId) throws
        // UninitializedPropertyAccessException, so build() fails here if one of those setters was
        // skipped.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        tripId = builder.tripId
        header = builder.header
        cluster = builder.cluster
    }

    // With a custom header the key goes there as is; otherwise it is passed as the key parameter
    private fun getTrip(): Call<TripResponse<TripResponseData>> {
        val headers: Map<String, String>
        val key: String?
        if (!header.isNullOrEmpty()) {
            // Example: header "Authorization" yields a one-entry map keyed "Authorization" with
            // the value of apiKeyWithBearer(), and key is left null.
            headers = mapOf(header to apiKeyWithBearer())
            key = null
        } else {
            headers = mapOf()
            key = apiKey
        }
        // cluster is forwarded unchanged, even when it is null.
        return getService().sendData(tripId, cluster, key, headers)
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<TripResponse<TripResponseData>> {
        return getTrip()
    }

    /**
     * Setter order does not matter; a null or empty header selects the key-parameter path in
     * getTrip.
     */
    class Builder {
        lateinit var baseUrl: String
        lateinit var apiKey: String
        var cluster: String? = null
        lateinit var tripId: String
        var header: String? = null

        fun setBaseUrl(baseUrl: String): Builder = apply {
            this.baseUrl = baseUrl
        }

        fun setApiKey(apiKey: String): Builder = apply {
            this.apiKey = apiKey
        }

        fun setTripId(tripId: String): Builder = apply {
            this.tripId = tripId
        }

        fun setCluster(cluster: String?): Builder = apply {
            this.cluster = cluster
        }

        fun setApiHeader(header: String?): Builder = apply {
            this.header = header
        }

        fun build(): GetTripInfoService {
            return GetTripInfoService(this)
        }
    }
}
