/*
 * Pairs a non-null status string with a non-null message string.
 */
package ai.garvevel.network

data class ApiErrorResponse(val status: String, val msg:String)
