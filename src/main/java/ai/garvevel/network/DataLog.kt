/*
 * Bundles an API message, record names, an asset ID and tracking info.
 */
package ai.garvevel.network

import ai.garvevel.network.dataupload.AssetTrackingInfo

data class DataLog(
    val apiMessage: String,
    val recordNames: List<String>,
    val assetId: String,
    val assetTrackingInfo: AssetTrackingInfo
)
