package ai.garvevel.network

import ai.garvevel.network.bind.AssetBindingService
import ai.garvevel.network.create.AssetCreationResponse
import ai.garvevel.network.create.AssetCreationService
import ai.garvevel.network.dataupload.AssetTrackingInfo
import ai.garvevel.network.dataupload.TrackingDataUploadService
import ai.garvevel.network.get.GetAssetResponse
import ai.garvevel.network.get.GetAssetService
import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripResponse
import ai.garvevel.network.trip.TripResponseData
import ai.garvevel.network.trip.TripIdResponseData
import ai.garvevel.network.trip.TripSummaryResponseData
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
import android.util.Log

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stateless wrapper around the asset and trip services. Each call builds a fresh service, enqueues
 * one asynchronous request, and reports exactly one onSuccess or onFailure to the given
 * AssetApiCallback.
 */
object AssetApiService {

    /**
     * Code reported for transport-level failures that reach Retrofit's onFailure, where there is
     * no HTTP response. It is also used when a successful response that should carry data has no
     * body, so it does not always mean a network error.
     */
    private const val NETWORK_ERROR_CODE = 1001
    private const val DATA_LOG_PREFERENCE_NAME = "ai.garvevel.assettracking.pre.name"
    private const val DATA_LOG_KEY = "DataLog"
    /**
     * Fixes the history size. Up to 9 stored entries are kept before the new one is added, so the
     * saved list never holds more than 10 after a write. For example, 12 stored entries become
     * sublist(3, 12), which is the last 9, and adding the new entry gives 10.
     */
    private const val DATA_LOG_SUBLIST_START_OFFSET = 9

    /**
     * Turns an error body into ApiErrorResponse. Any parse exception becomes an ApiErrorResponse
     * with an empty status and the exception text as msg, and a field that the body lacks becomes
     * an empty string. The empty status then makes every caller fall back to the HTTP status code.
     */
    private fun getApiErrorResponse(errorBodyString: String): ApiErrorResponse {
        return try {
            val error: ApiErrorResponse = Gson().fromJson(errorBodyString, ApiErrorResponse::class.java)
            // Gson leaves a missing field null, whatever its Kotlin type.
            ApiErrorResponse(error.status.orEmpty(), error.msg.orEmpty())
        } catch (e: Exception) {
            // An empty status never parses as an integer, so callers use response.code() instead.
            ApiErrorResponse("", e.toString())
        }
    }


    // Keeps the most recent upload results in shared preferences, dropping older entries.
    private fun saveForDataHistory(
        message: String,
        recordNames: List<String>,
        assetId: String,
        assetTrackingInfo: AssetTrackingInfo,
        context: Context
    ) {
        // Built fresh on every call, so the result always holds the kept stored entries followed
        // by the new one.
        val dataLogList = mutableListOf<DataLog>()
        val sp = context.getSharedPreferences(DATA_LOG_PREFERENCE_NAME, Context.MODE_PRIVATE)
        val newDataLog = DataLog(message, recordNames, assetId, assetTrackingInfo)
        // A missing key and an empty string both fall through to a history that holds only the new
        // entry.
        val dataString = sp.getString(DATA_LOG_KEY, "")
        if (!dataString.isNullOrEmpty()) {
            val dataArray = Gson().fromJson(dataString, Array<DataLog>::class.java)
            // Only the newest entries survive, because Gson keeps array order and new entries are
            // always appended at the end. With 9 or fewer stored entries, the whole list is kept
            // unchanged.
            val dataLogListTemp =
                if (dataArray.toList().size > DATA_LOG_SUBLIST_START_OFFSET)
                    dataArray.toList().subList(
                        dataArray.toList().size - DATA_LOG_SUBLIST_START_OFFSET,
                        dataArray.toList().size
                    )
                else dataArray.toList()
            for (item in dataLogListTemp)
                dataLogList.add(item)
        }
        // The new entry always goes last, which keeps the list in oldest-to-newest order for the
        // next trim.
        dataLogList.add(newDataLog)
        // This is a read-modify-write of one preference key. apply() commits to memory at once and
        // writes to disk in the background, so the next call reads the updated list.
        sp.edit().putString(DATA_LOG_KEY, Gson().toJson(dataLogList)).apply()
    }

    /**
     * Binds an asset to a device.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param assetId The identifier of the asset to bind.
     * @param deviceId The identifier of the device to bind to the asset.
     * @param callback Callback to handle success or failure of the binding operation.
     */
    fun bindAsset(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        deviceId: String,
        callback: AssetApiCallback<Unit>
    ) {
        AssetBindingService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetId(assetId)
            .setDeviceId(deviceId)
            .build().enqueueCall(
                object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        // isSuccessful covers HTTP 200..299. The response body is not inspected
                        // for bind.
                        if (response.isSuccessful) {
                            callback.onSuccess(Unit)
                        } else {
                            Log.e("Asset", "response :" + response)
                            // errorBody().string() reads and closes the OkHttp body, so it is read
                            // exactly once here. A missing error body is treated as "".
                            val errorBodyString = response.errorBody()?.string() ?: ""
                            val errorResponse = getApiErrorResponse(errorBodyString)
                            // A numeric server status takes precedence over the HTTP code. For
                            // example, status "40401" gives code 40401. A non-numeric or empty
                            // status such as "invalid" gives response.code(), e.g. 400.
                            callback.onFailure(
                                NetworkException(
                                    errorResponse.status.toIntOrNull() ?: response.code(),
                                    errorResponse.msg
                                )
                            )
                        }
                    }

                    // Retrofit calls this with no HTTP response. The message comes from the
                    // Throwable and may be null.
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                    }

                })
    }

    /**
     * Creates a new asset.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param assetProfile The profile of the asset to create.
     * @param callback Callback to handle the response of the asset creation process.
     */
    fun createAsset(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetProfile: AssetProfile,
        callback: AssetApiCallback<AssetCreationResponse>
    ) {
        // On success the parsed body is passed to the callback as is; a 2xx without one fails as in
        // getTripInfo.
        AssetCreationService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetProfile(assetProfile)
            .build().enqueueCall(object : Callback<AssetCreationResponse> {
                override fun onResponse(
                    call: Call<AssetCreationResponse>,
                    response: Response<AssetCreationResponse>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it) }
                            ?: callback.onFailure(NetworkException(NETWORK_ERROR_CODE, "No data found"))
                    } else {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<AssetCreationResponse>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Retrieves the details of an asset.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param assetId The identifier of the asset to retrieve details for.
     * @param callback Callback to handle the response of the asset detail retrieval process.
     */
    fun getAssetDetail(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        callback: AssetApiCallback<GetAssetResponse>
    ) {
        // Uses setApiHeader, whereas bind, create and update use setHeader. Both receive the same
        // nullable apiHeader.
        GetAssetService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setAssetId(assetId)
            .build().enqueueCall(object : Callback<GetAssetResponse> {
                override fun onResponse(
                    call: Call<GetAssetResponse>,
                    response: Response<GetAssetResponse>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it) }
                            ?: callback.onFailure(NetworkException(NETWORK_ERROR_CODE, "No data found"))
                    } else {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<GetAssetResponse>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Updates the details of an asset.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param assetId The identifier of the asset to update details for.
     * @param assetProfile The updated profile of the asset.
     * @param callback Callback to handle the response of the asset detail update process.
     */
    fun updateAssetDetail(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        assetId: String,
        assetProfile: AssetProfile,
        callback: AssetApiCallback<Unit>
    ) {
        // A 2xx status alone means success. No response body is read.
        AssetUpdateService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setHeader(apiHeader)
            .setAssetId(assetId)
            .setAssetProfile(assetProfile)
            .build().enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        callback.onSuccess(Unit)
                    } else {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Uploads location data for an asset.
     *
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param context The context used to store the upload history.
     * @param assetId The identifier of the asset to upload location data for.
     * @param assetTrackingInfo The info of the location data to upload.
     * @param recordNames The record names stored with the upload history.
     * @param callback Callback to handle the response of the location data upload process.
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
        // The context is kept only for writing the upload history in the callbacks below.
        TrackingDataUploadService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setAssetId(assetId)
            .setAssetTrackingInfo(assetTrackingInfo)
            .build().enqueueCall(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // Every outcome of an upload is recorded in the history, whether it is an HTTP
                    // error, a success, or a transport failure. The history write always happens
                    // before the callback, so a caller reading the history inside the callback
                    // sees this attempt.
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        // The stored message is the server's msg, or the parse exception text when
                        // the error body is not valid JSON.
                        saveForDataHistory(
                            errorResponse.msg,
                            recordNames,
                            assetId,
                            assetTrackingInfo,
                            context
                        )
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        // Successful uploads are recorded with the fixed message "success".
                        saveForDataHistory(
                            "success",
                            recordNames,
                            assetId,
                            assetTrackingInfo,
                            context
                        )
                        callback.onSuccess(Unit)
                    }

                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // Transport failures store the Throwable message, or "failed" when it has
                    // none.
                    saveForDataHistory(
                        t.message?:"failed",
                        recordNames,
                        assetId,
                        assetTrackingInfo,
                        context
                    )
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Starts a new trip for an asset.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param assetId The identifier of the asset to start a trip for.
     * @param trip The trip profile for the new trip.
     * @param callback Callback to handle the response of the trip start process.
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
        // The cluster may be null and is passed through unchanged, as in the other trip calls.
        TripStartService.Builder()
            .setBaseUrl(baseUrl)
            .setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setCluster(cluster)
            .setAssetId(assetId)
            .setTripProfile(trip)
            .build().enqueueCall(object : Callback<TripResponse<TripIdResponseData>> {
                override fun onResponse(
                    call: Call<TripResponse<TripIdResponseData>>,
                    response: Response<TripResponse<TripIdResponseData>>
                ) {
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        // A 2xx response without a body, data or id still reports success, with an
                        // empty trip id. Callers must treat "" as "no id returned".
                        val tripId = response.body()?.data?.id ?: ""
                        callback.onSuccess(tripId)
                    }
                }

                override fun onFailure(call: Call<TripResponse<TripIdResponseData>>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Ends a trip for an asset.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param tripId The identifier of the trip to end.
     * @param callback Callback to handle the response of the trip end process.
     */
    fun endTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Unit>
    ) {
        // The cluster may be null, as in startTrip.
        TripEndService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build().enqueueCall(object : Callback<TripResponse<Unit>> {
                override fun onResponse(
                    call: Call<TripResponse<Unit>>,
                    response: Response<TripResponse<Unit>>
                ) {
                    // The TripResponse body is ignored. Any 2xx status counts as a successful end.
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<TripResponse<Unit>>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Updates information of a trip.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param tripId The identifier of the trip to update.
     * @param profile The updating info of trip
     * @param callback Callback to handle the response of the trip update process.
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
        // The update needs both the trip id and the asset id. Any 2xx status counts as success.
        UpdateTripService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setAssetId(assetId)
            .setTripProfile(profile)
            .setCluster(cluster)
            .build().enqueueCall(object : Callback<TripResponse<Unit>> {
                override fun onResponse(
                    call: Call<TripResponse<Unit>>,
                    response: Response<TripResponse<Unit>>
                ) {
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<TripResponse<Unit>>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Retrieves information about a trip.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param tripId The identifier of the trip to get information for.
     * @param callback Callback to handle the response of the trip information retrieval process.
     */
    fun getTripInfo(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Trip>
    ) {
        // Failures from the server keep the server's numeric status when it has one, otherwise the
        // HTTP code.
        GetTripInfoService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build().enqueueCall(object : Callback<TripResponse<TripResponseData>> {
                override fun onResponse(
                    call: Call<TripResponse<TripResponseData>>,
                    response: Response<TripResponse<TripResponseData>>
                ) {
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        // A 2xx response with no body is reported as a failure with code 1001 and
                        // "No data found", not as success.
                        if (response.body() == null) {
                            callback.onFailure(NetworkException(NETWORK_ERROR_CODE, "No data found"));
                        } else {
                            // The trip is taken from data.trip of the parsed body.
                            val trip = response.body()!!.data.trip
                            callback.onSuccess(trip)
                        }
                    }
                }

                override fun onFailure(call: Call<TripResponse<TripResponseData>>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Deletes a trip.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param tripId The identifier of the trip to delete.
     * @param callback Callback to handle the response of the trip deletion process.
     */
    fun deleteTrip(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<Unit>
    ) {
        // Any 2xx status counts as a successful delete. The TripResponse body is not read.
        DeleteTripService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build().enqueueCall(object : Callback<TripResponse<Unit>> {
                override fun onResponse(
                    call: Call<TripResponse<Unit>>,
                    response: Response<TripResponse<Unit>>
                ) {
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        callback.onSuccess(Unit)
                    }
                }

                override fun onFailure(call: Call<TripResponse<Unit>>, t: Throwable) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }

            })
    }

    /**
     * Retrieves a summary of a trip.
     * @param baseUrl The base URL of the API.
     * @param apiKey The API key.
     * @param apiHeader The API header.
     * @param tripId The identifier of the trip to summarize.
     * @param callback Callback to handle the response of the trip summary retrieval process.
     */
    fun tripSummary(
        baseUrl: String,
        apiKey: String,
        apiHeader: String?,
        tripId: String,
        cluster: String?,
        callback: AssetApiCallback<TripSummary>
    ) {
        // The summary is returned from data.trip of the parsed body.
        GetTripSummaryService.Builder().setBaseUrl(baseUrl).setApiKey(apiKey)
            .setApiHeader(apiHeader)
            .setTripId(tripId)
            .setCluster(cluster)
            .build().enqueueCall(object : Callback<TripResponse<TripSummaryResponseData>> {
                override fun onResponse(
                    call: Call<TripResponse<TripSummaryResponseData>>,
                    response: Response<TripResponse<TripSummaryResponseData>>
                ) {
                    if (!response.isSuccessful) {
                        val errorBodyString = response.errorBody()?.string() ?: ""
                        val errorResponse = getApiErrorResponse(errorBodyString)
                        callback.onFailure(
                            NetworkException(
                                errorResponse.status.toIntOrNull() ?: response.code(),
                                errorResponse.msg
                            )
                        )
                    } else {
                        // As in getTripInfo, an empty 2xx body becomes a failure with code 1001
                        // rather than a success.
                        if(response.body() == null){
                            callback.onFailure(NetworkException(NETWORK_ERROR_CODE, "No data found"));
                        } else {
                            callback.onSuccess(response.body()!!.data.trip);
                        }
                    }
                }

                override fun onFailure(
                    call: Call<TripResponse<TripSummaryResponseData>>,
                    t: Throwable
                ) {
                    callback.onFailure(NetworkException(NETWORK_ERROR_CODE, t.message))
                }
            })
    }
}
