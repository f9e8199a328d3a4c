/*
 * Fetches a trip summary as TripResponse<TripSummaryResponseData> through the GetTripSummary
 * interface. Settings flow from Builder into the constructor, where init copies them into
 * inherited NBService fields and private vals. initializeCall() then hands off to
 * getTripSummary(), which chooses the auth form. getTripSummary() forwards tripId, cluster, key
 * and headers to sendData.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripSummaryResponseData
import ai.garvevel.network.trip.call.GetTripSummary
import retrofit2.Call

class GetTripSummaryService(val builder: Builder) :
    NBService<TripResponse<TripSummaryResponseData>, GetTripSummary>(
        GetTripSummary::class.java
    ) {

    private val tripId: String
    private val header: String?

    init {
        // If baseUrl, apiKey or tripId was never set on the Builder, these lateinit reads throw
        // UninitializedPropertyAccessException during build().
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        tripId = builder.tripId
        header = builder.header
        cluster = builder.cluster
    }

    // With a custom header the key goes there as is; otherwise it is passed as the key parameter
    private fun getTripSummary(): Call<TripResponse<TripSummaryResponseData>> {
        val headers: Map<String, String>
        val key: String?
        if (!header.isNullOrEmpty()) {
            // isNullOrEmpty smart-casts header to String so it can be the map key; an empty header
            // string falls to the else branch instead.
            headers = mapOf(header to apiKeyWithBearer())
            key = null
        } else {
            headers = mapOf()
            key = apiKey
        }
        return getService().sendData(tripId, cluster, key, headers)
    }

    override fun baseUrl(): String {
        return baseUrl
    }

    override fun initializeCall(): Call<TripResponse<TripSummaryResponseData>> {
        return getTripSummary()
    }

    /**
     * Each setter returns the Builder for chaining, and only cluster and header may be left null.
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

        fun build(): GetTripSummaryService {
            return GetTripSummaryService(this)
        }
    }
}
