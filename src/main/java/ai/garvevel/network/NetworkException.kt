package ai.garvevel.network

/**
 * Reported to AssetApiCallback.onFailure when a request fails: errorCode is the server's numeric
 * status, the HTTP code, or 1001 when no HTTP response arrived.
 */
class NetworkException(errorCode: Int, message: String?) : AssetException(errorCode, message)
