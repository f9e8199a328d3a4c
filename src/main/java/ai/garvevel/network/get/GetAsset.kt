/*
 * Retrofit endpoint that fetches one asset by id, with a fixed JSON Content-Type, an optional key
 * query parameter and caller-supplied headers.
 */
package ai.garvevel.network.get

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface GetAsset {
    @GET("/skynet/asset/{id}")
    @Headers("Content-Type: application/json")
    fun getAssetDetail(@Path("id") id: String, @Query("key") key: String?, @HeaderMap extraHeaders: Map<String, String>) : Call<GetAssetResponse>
}
