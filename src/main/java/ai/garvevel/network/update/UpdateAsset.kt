/*
 * Retrofit interface for the asset update: a PUT to the asset's path with a JSON body, where a
 * null key drops the query parameter.
 */
package ai.garvevel.network.update

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UpdateAsset {
    @PUT("/skynet/asset/{id}")
    fun sendData(
        @Path("id") assetId: String,
        @Query("key") key: String?,
        @HeaderMap extraHeaders: Map<String, String>,
        @Body requestBody: RequestBody
    ): Call<Void>
}
