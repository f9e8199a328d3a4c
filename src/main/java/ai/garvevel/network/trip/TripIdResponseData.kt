package ai.garvevel.network.trip

/**
 * Represents the data model for the response of a Trip ID request.
 * @property id The unique identifier of the trip.
 */
data class TripIdResponseData(
    val id: String
)
