/*
 * Data holder for a trip summary that Gson fills from JSON, each property bound to the snake_case
 * key in its annotation. Nullable properties such as endedAt, stops, route and asset let a trip
 * omit those parts.
 */
package ai.garvevel.network.trip.entity

import ai.garvevel.network.get.Asset
import ai.garvevel.network.trip.call.TripStop
import com.google.gson.annotations.SerializedName

data class TripSummary(
    @SerializedName("id")
    val id: String,
    @SerializedName("asset_id")
    val assetId: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("meta_data")
    val metaData: Map<String, Any>?,
    @SerializedName("attributes")
    val attributes: Map<String, Any>?,
    @SerializedName("started_at")
    val startedAt: Long,
    @SerializedName("ended_at")
    val endedAt: Long?,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("updated_at")
    val updatedAt: Long?,
    @SerializedName("stops")
    val stops: List<TripStop>?,
    @SerializedName("route")
    val route: List<TrackLocation>?,
    @SerializedName("asset")
    val asset: Asset?
)
