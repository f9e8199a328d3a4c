/*
 * An exception that carries an integer error code beside its message, with four codes from 2001 to
 * 2004; TripException always uses 2004.
 */
package ai.garvevel.network

open class AssetException(
    @JvmField val errorCode: Int,
    override val message: String?
) : Exception(message) {
    fun getErrorCodeAssetException(): Int {
        return errorCode
    }

    companion object {
        const val ERROR_CODE_UNREPORTED_DATA = 2001
        const val ERROR_CODE_SERVICE_RUNNING = 2002
        const val ERROR_CODE_EMPTY_ASSET_ID = 2003
        const val ERROR_CODE_TRIP = 2004
    }
}
