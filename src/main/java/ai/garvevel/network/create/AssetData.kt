/*
 * Holds the id of the created asset, found under data in AssetCreationResponse.
 */
package ai.garvevel.network.create

data class AssetData(val id: String)
