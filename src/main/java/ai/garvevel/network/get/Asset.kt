/*
 * Gson model of an asset; snake_case JSON fields map onto camelCase properties, and both
 * timestamps are parsed as Double.
 */
package ai.garvevel.network.get

import com.google.gson.annotations.SerializedName

data class Asset(
    val id: String,
    @SerializedName("device_id")
    val deviceId: String,
    val name: String,
    val description: String,
    @SerializedName("created_at")
    val createdAt: Double,
    @SerializedName("updated_at")
    val updatedAt: Double,
    val attributes: Map<String, String>
)
