/*
 * Wraps each asset and trip endpoint in a method that configures a request builder with a base
 * URL, API key, optional header and the ids or profile for that operation, then enqueues the call
 * asynchronously and reports the outcome through an AssetApiCallback. Every response handler
 * follows the same shape. An unsuccessful HTTP response, or a missing body where one is expected,
 * is parsed through getApiErrorResponse and reported as a NetworkException whose code prefers the
 * server's numeric status over the HTTP code. A transport failure is reported with
 * NETWORK_ERROR_CODE and the throwable's message. Methods typed Unit check only isSuccessful, and
 * the object keeps no mutable state between calls.
 */
package ai.garvevel.network

import ai.garvevel.network.bind.AssetBindingService
import ai.garvevel.network.create.AssetCreationResponse
import ai.garvevel.network.create.AssetCreationService
import ai.garvevel.network.dataupload.AssetTrackingInfo
import ai.garvevel.network.dataupload.TrackingDataUploadService
import ai.garvevel.network.get.GetAssetResponse
import ai.garvevel.network.get.GetAssetService
import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripUpdateProfile
import ai.garvevel.network.trip.entity.Trip
import ai.garvevel.network.trip.entity.TripSummary
import ai.garvevel.network.trip.service.DeleteTripService
import ai.garvevel.network.trip.service.GetTripInfoService
import ai.garvevel.network.trip.service.GetTripSummaryService
import ai.garvevel.network.trip.service.TripEndService
import ai.garvevel.network.trip.service.TripStartService
import ai.garvevel.network.trip.service.UpdateTripService
import ai.garvevel.network.update.AssetUpdateService

import android.content.Context

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A single instance that facilitates HTTP call operations.
 * To start, call [createAsset]/[getAssetDetail]/[uploadLocationData],
 * [bindAsset].
 */
object AssetApiService {
    /**
     * Code reported when Retrofit delivers no HTTP response at all, so callers can tell transport
     * or request-processing failures apart from codes that come from the server.
     */
    private const val NETWORK_ERROR_CODE = 1001

    /**
     * Never throws: any parse exception, including the NullPointerException from !! when Gson
     * yields null, lands in the catch, which returns a response built from an empty string and the
     * exception text. Callers pass "" when Retrofit has no error body, and Gson returns null for
     * empty input, so that case also takes the fallback path.
     */
    internal fun getApiErrorResponse(errorBodyString: String): ApiErrorResponse {
        return try {
            val error = Gson().fromJson(errorBodyString, ApiErrorResponse::class.java)!!
            error
        } catch (e: Exception) {
            ApiErrorResponse("", e.toString())
        }
    }

    /**
     * Binds a device to an asset; the Retrofit type is Void, so only response.isSuccessful decides
     * the outcome and any 2xx reaches onSuccess with Unit.
     */
    fun bindAsset(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        deviceId: String,
        callback: AssetApiCallback<Unit>
    ) {
        AssetBindingService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetId(assetId)
            .setDeviceId(deviceId)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // errorBody() is populated only for non-2xx responses, and string() consumes
                    // it, so it is read exactly once per response.
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        // A numeric status from the body wins: a body whose status is "409" yields
                        // 409 whatever the HTTP code. A non-numeric or empty status, as the parse
                        // fallback produces, gives null and falls back to the HTTP code, so an
                        // unparsable 500 page yields 500.
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                // Retrofit calls this when no HTTP response was obtained, such as a connection
                // error or an exception while building the request or converting the response;
                // t.message may be null and is passed on unchanged.
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Creates an asset from an AssetProfile and hands the converted AssetCreationResponse to
     * onSuccess.
     */
    fun createAsset(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetProfile: AssetProfile,
        callback: AssetApiCallback<AssetCreationResponse>
    ) {
        AssetCreationService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetProfile(assetProfile)
            .build()
            .enqueueCall(object : Callback<AssetCreationResponse> {
                override fun onResponse(
                    call: Call<AssetCreationResponse>,
                    response: Response<AssetCreationResponse>
                ) {
                    val body = response.body()
                    // A successful status with a null body still counts as failure. errorBody() is
                    // null for a 2xx, so the parse sees "", takes the fallback, and the reported
                    // code becomes the HTTP code, for example 204 for a success without content.
                    if (!response.isSuccessful || body == null) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(body)
                    }
                }

                override fun onFailure(call: Call<AssetCreationResponse>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Fetches one asset by id under the same rules as createAsset, including treating a 2xx with
     * no body as a failure carrying the HTTP code.
     */
    fun getAssetDetail(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        callback: AssetApiCallback<GetAssetResponse>
    ) {
        GetAssetService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setAssetId(assetId)
            .build()
            .enqueueCall(object : Callback<GetAssetResponse> {
                override fun onResponse(call: Call<GetAssetResponse>, response: Response<GetAssetResponse>) {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(body)
                    }
                }

                override fun onFailure(call: Call<GetAssetResponse>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Sends the given profile for the asset identified by assetId; the result is Unit, so no
     * response body is read on success.
     */
    fun updateAssetDetail(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        assetProfile: AssetProfile, // Pass the modified profile object here
        callback: AssetApiCallback<Unit>
    ) {
        AssetUpdateService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetId(assetId)
            .setAssetProfile(assetProfile)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Uploads an AssetTrackingInfo record for assetId; as in bindAsset, only the HTTP status
     * decides whether onSuccess or onFailure runs.
     */
    fun uploadLocationData(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        context: Context,
        assetId: String,
        assetTrackingInfo: AssetTrackingInfo,
        recordNames: List<String>,
        callback: AssetApiCallback<Unit>
    ) {
        TrackingDataUploadService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setAssetId(assetId)
            .setAssetTrackingInfo(assetTrackingInfo)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Starts a trip for assetId and passes whatever String the converter produces from the body to
     * onSuccess; cluster is nullable and handed to the builder as-is, as in every trip method
     * here.
     */
    fun startTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        trip: TripProfile,
        cluster: String?,
        callback: AssetApiCallback<String>
    ) {
        TripStartService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setCluster(cluster)
            .setAssetId(assetId)
            .setTripProfile(trip)
            .build()
            .enqueueCall(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val body = response.body()
                    // A null String body, as Retrofit gives for a 204 or 205, is reported as
                    // failure rather than passing an empty value to onSuccess.
                    if (!response.isSuccessful || body == null) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(body)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Ends the trip identified by tripId; unlike startTrip it needs no assetId and succeeds on any
     * 2xx status.
     */
    fun endTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Unit>
    ) {
        TripEndService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Applies a TripUpdateProfile to tripId; both tripId and assetId go to the builder, and only
     * the HTTP status decides success.
     */
    fun updateTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        assetId: String,
        profile: TripUpdateProfile,
        cluster: String?,
        callback: AssetApiCallback<Unit>
    ) {
        UpdateTripService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setAssetId(assetId)
            .setTripProfile(profile)
            .setCluster(cluster)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Loads a Trip by id; a 2xx whose body is null goes to onFailure with the HTTP code, as in
     * getAssetDetail.
     */
    fun getTripInfo(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Trip>
    ) {
        GetTripInfoService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build()
            .enqueueCall(object : Callback<Trip> {
                override fun onResponse(call: Call<Trip>, response: Response<Trip>) {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(body)
                    }
                }

                override fun onFailure(call: Call<Trip>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Deletes the trip identified by tripId; as a Void call, any 2xx status is success.
     */
    fun deleteTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Unit>
    ) {
        DeleteTripService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build()
            .enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }

    /**
     * Fetches the TripSummary for tripId and follows the same body-required rule as getTripInfo.
     */
    fun tripSummary(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<TripSummary>
    ) {
        GetTripSummaryService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build()
            .enqueueCall(object : Callback<TripSummary> {
                override fun onResponse(call: Call<TripSummary>, response: Response<TripSummary>) {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        val error = getApiErrorResponse(response.errorBody()?.string() ?: "")
                        val errorCode = error.status.toIntOrNull() ?: response.code()
                        callback.onFailure(NetworkException(errorCode, error.msg))
                    } else {
                        callback.onSuccess(body)
                    }
                }

                override fun onFailure(call: Call<TripSummary>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }
}
