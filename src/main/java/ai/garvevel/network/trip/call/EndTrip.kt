/*
 * Declares a Retrofit POST request that ends a trip; the trip is named only in the caller-built
 * request body, not in the path.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * End an existing trip.
 */
interface EndTrip {
    /**
     * The response's data type is Unit, so callers get no trip data back from this call.
     */
    @POST("/skynet/trip/end")
    fun sendData(
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null,
        @Body requestBody: RequestBody
    ): Call<TripResponse<Unit>>
}
