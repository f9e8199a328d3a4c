/*
 * Declares a Retrofit GET request for a trip's summary, reached through the summary subpath under
 * the trip id.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripSummaryResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Takes the same parameters as GetTrip; only the path suffix and the response data type differ.
 */
interface GetTripSummary {
    @GET("/skynet/trip/{id}/summary")
    fun sendData(
        @Path("id") tripId: String,
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null
    ): Call<TripResponse<TripSummaryResponseData>>
}
