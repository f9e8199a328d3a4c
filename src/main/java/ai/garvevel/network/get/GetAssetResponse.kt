/*
 * Top-level Gson shape of the get-asset response: status, message and the wrapped asset data.
 */
package ai.garvevel.network.get

data class GetAssetResponse(
    val status: String,
    val message: String,
    val data: AssetResponseData
)
