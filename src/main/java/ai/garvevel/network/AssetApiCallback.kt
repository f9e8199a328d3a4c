package ai.garvevel.network

/**
 * In AssetApiService, every request ends in exactly one of these two calls.
 */
interface AssetApiCallback<T> {
    /**
     * data of response, delivered when the request succeeds
     */
    fun onSuccess(result: T)

    /**
     * error info
     */
    fun onFailure(exception: AssetException)
}
