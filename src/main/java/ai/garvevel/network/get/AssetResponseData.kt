/*
 * Wraps the asset object found under the response's data field.
 */
package ai.garvevel.network.get

data class AssetResponseData(val asset: Asset)
