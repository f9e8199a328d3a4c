/*
 * Declares a Retrofit interface with two overloads that PUT a raw body to the same trip path,
 * differing only in whether a cluster query parameter is sent.
 */
package ai.garvevel.network.trip

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface UpdateTrip {
    /**
     * Retrofit leaves the cluster parameter out of the URL when it is null.
     */
    @PUT("/skynet/trip/{id}")
    fun sendData(
        @Path("id") tripId: String,
        @Query("cluster") cluster: String?,
        @Query("key") key: String,
        @Body requestBody: RequestBody
    ): Call<TripResponse<Unit?>>


    /**
     * Sends the same request with no cluster parameter.
     */
    @PUT("/skynet/trip/{id}")
    fun sendData(
        @Path("id") tripId: String,
        @Query("key") key: String,
        @Body requestBody: RequestBody
    ): Call<TripResponse<Unit?>>

}
