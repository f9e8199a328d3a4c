package ai.garvevel.network.trip

import ai.garvevel.network.trip.entity.Trip

/**
 * Represents the data model for the response of a Trip request.
 * @property trip The trip data.
 */
data class TripResponseData(
    val trip: Trip
)
