/*
 * Generic wrapper that pairs a status and message string with a payload of any type.
 */
package ai.garvevel.network.trip

data class TripResponse<T>(
    val status: String,
    val message: String,
    val data: T
)
