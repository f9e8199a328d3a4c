/*
 * Declares a Retrofit GET request that fetches one trip by id and parses the reply into a
 * TripResponse carrying TripResponseData.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrieve details of a trip.
 */
interface GetTrip {
    /**
     * Null cluster or key values are omitted from the query string rather than sent empty.
     */
    @GET("/skynet/trip/{id}")
    fun sendData(
        @Path("id") tripId: String,
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null
    ): Call<TripResponse<TripResponseData>>
}
