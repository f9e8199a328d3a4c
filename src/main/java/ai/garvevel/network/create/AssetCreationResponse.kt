/*
 * Result of asset creation: a status plus the created asset's data.
 */
package ai.garvevel.network.create

data class AssetCreationResponse(val status: String, val data: AssetData)
