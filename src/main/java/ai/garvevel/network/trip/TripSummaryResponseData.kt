package ai.garvevel.network.trip

import ai.garvevel.network.trip.entity.TripSummary

/**
 * Represents the data model for the response of a Trip summary request.
 * @property trip The trip summary data.
 */
data class TripSummaryResponseData(
    val trip: TripSummary
)
