/*
 * Builds a call that deletes one trip through the DeleteTrip interface, with a TripResponse that
 * carries no payload. The Builder collects settings, build() passes it to the constructor, and
 * init copies those settings into the NBService fields and the private tripId and header.
 * initializeCall() hands off to deleteTrip(), which picks how the key is sent. deleteTrip() then
 * forwards tripId, cluster, key and headers to sendData.
 */
package ai.garvevel.network.trip.service

import ai.garvevel.network.NBService
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.call.DeleteTrip
import retrofit2.Call

class DeleteTripService(val builder: Builder) :
    NBService<TripResponse<Unit>, DeleteTrip>(
        DeleteTrip::class.java
    ) {

    private val tripId: String
    private val header: String?

    init {
        // baseUrl, apiKey and tripId are lateinit in Builder, so a build() that skips their
        // setters throws UninitializedPropertyAccessException at these reads.
        baseUrl = builder.baseUrl
        apiKey = builder.apiKey
        tripId = builder.tripId
        header = builder.header
        cluster = builder.cluster
    }

    // With a custom header the key goes there as is; otherwise it is passed as the key parameter
    private fun deleteTrip(): Call<TripResponse<Unit>> {
        val headers: Map<String, String>
        val key: String?
        if (!header.isNullOrEmpty()) {
            // The isNullOrEmpty check smart-casts header to a non-null String, which is what lets
            // it serve as the map key here.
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

    override fun initializeCall(): Call<TripResponse<Unit>> {
        return deleteTrip()
    }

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

        fun setApiHeader(header: String?): Builder = apply {
            this.header = header
        }

        fun setTripId(tripId: String): Builder = apply {
            this.tripId = tripId
        }

        fun setCluster(cluster: String?): Builder = apply {
            this.cluster = cluster
        }

        fun build(): DeleteTripService {
            return DeleteTripService(this)
        }
    }
}
