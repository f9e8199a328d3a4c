/*
 * Declares a Retrofit POST request that creates a trip from a caller-built request body, answered
 * with TripIdResponseData.
 */
package ai.garvevel.network.trip.call

import ai.garvevel.network.trip.TripIdResponseData
import ai.garvevel.network.trip.TripResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Creation of a new trip.
 */
interface StartTrip {
    /**
     * Headers come before the body, so a caller passing the body by position must also supply
     * headers, or else name the body argument.
     */
    @POST("/skynet/trip/start")
    fun sendData(
        @Query("cluster") cluster: String?,
        @Query("key") key: String?,
        @HeaderMap headers: Map<String, String>? = null,
        @Body requestBody: RequestBody
    ): Call<TripResponse<TripIdResponseData>>
}
