/*
 * Retrofit endpoint that posts a tracking body to the asset's track path, dropping the key query
 * parameter when it is null and adding any extra headers.
 */
package ai.garvevel.network.dataupload

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UploadTrackingData {
    @POST("/skynet/asset/{id}/track")
    fun uploadData(
        @Path("id") assetId: String, @Query(
            "key"
        ) key: String?, @HeaderMap extraHeaders: Map<String, String>, @Body requestBody: RequestBody
    ): Call<Void>
}
