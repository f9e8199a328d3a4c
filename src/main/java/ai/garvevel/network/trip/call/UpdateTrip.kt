/*
 * Declares a Retrofit PUT request that updates a trip, addressed by the id in the path, with the
 * new values in the request body.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Update details of a trip.
 */
interface UpdateTrip {
    /**
     * Cluster and key are left out of the URL when null, and headers must be given or the body
     * named to pass the body.
     */
    @PUT("/skynet/trip/{id}")
    fun sendData(
        @Path("id") tripId: String,
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null,
        @Body requestBody: RequestBody
    ): Call<TripResponse<Unit>>
}
