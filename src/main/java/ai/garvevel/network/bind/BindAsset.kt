/*
 * Declares the Retrofit endpoint for binding. The leading slash makes the path resolve from the
 * base URL's host and drop any path the base URL holds.
 */
package ai.garvevel.network.bind

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BindAsset {
    @POST("/skynet/asset/{id}/bind")
    fun bind(
        @Path("id") assetId:String,
        @Query("key") key: String?,
        @HeaderMap extraHeaders: Map<String, String>,
        @Body requestBody: RequestBody
    ): Call<Void>
}
