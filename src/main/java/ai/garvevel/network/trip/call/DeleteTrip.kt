/*
 * Declares a Retrofit DELETE request for one trip, chosen by the id in the path.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Deletion of an existing trip.
 */
interface DeleteTrip {
    /**
     * Null cluster or key values are left out of the query string, and the response's data type is
     * Unit, so no trip data comes back.
     */
    @DELETE("/skynet/trip/{id}")
    fun sendData(
        @Path("id") tripId: String,
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null
    ): Call<TripResponse<Unit>>
}
