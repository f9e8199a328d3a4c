package ai.garvevel.network.trip.entity

import com.google.gson.annotations.SerializedName

/**
 * One recorded point of a trip's route: where the asset was and when, in epoch seconds.
 */
data class TrackLocation(
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("timestamp")
    val timestamp: Long
)
