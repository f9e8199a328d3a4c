/*
 * Declares the Retrofit endpoint for asset creation. A null key leaves the query parameter out,
 * and each map entry becomes a request header.
 */
package ai.garvevel.network.create

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface CreateAsset {
    @POST("/skynet/asset")
    fun sendData(
        @Query("key") key: String?,
        @HeaderMap extraHeaders: Map<String, String>,
        @Body requestBody: RequestBody
    ): Call<AssetCreationResponse>
}
