/*
 * Drives each trip call of AssetApiService against MockWebServer: start, update, get, summary, end
 * and delete. Each test checks the HTTP method, the path with its cluster and key query
 * parameters, the JSON body where one is sent, and the value handed to the callback. The get and
 * summary replies share one trip JSON fragment.
 */
package ai.garvevel.network

import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripUpdateProfile
import ai.garvevel.network.trip.call.TripStop
import ai.garvevel.network.trip.entity.Trip
import ai.garvevel.network.trip.entity.TripSummary
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripJobsTest {
    @get:Rule
    val server = MockWebServer()
    private val baseUrl get() = server.url("/").toString()
    /**
     * One stop with a geofence id and metadata, used by start and update to check how stops are
     * serialized.
     */
    private val stops = listOf(TripStop("Depot", mapOf("dock" to "3"), "g1"))
    /**
     * The reply for calls whose callback receives Unit; it has only a status and a message.
     */
    private val done = """{"status":"Ok","message":"done"}"""
    /**
     * The fragment leaves the trip object open. The get reply closes it at once, while the summary
     * reply adds route and asset inside the same object before closing it, so TripSummary is read
     * from data.trip.
     */
    private val trip = """{"id":"t1","asset_id":"a1","state":"active","name":"Run","description":"d",
        "attributes":{"driver":"Ann"},"started_at":100,"created_at":100,"stops":[]"""

    @Test
    fun startTripPostsProfileAndGivesTripId() {
        server.enqueue(MockResponse().setBody("""{"status":"Ok","message":"","data":{"id":"t1"}}"""))
        val profile = TripProfile("cid", "Run", "d", mapOf("driver" to "Ann"), mapOf("m" to "1"), stops)
        // The asset id and cluster are separate arguments; the asset id ends up in the body and
        // the cluster in the query.
        val result = await<String> { AssetApiService.startTrip(baseUrl, "k1", null, "a1", profile, "c1", it) }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // cluster comes before key in the query string.
        assertEquals("/skynet/trip/start?cluster=c1&key=k1", request.path)
        val body = request.json()
        assertEquals("Run", body["name"].asString)
        assertEquals("d", body["description"].asString)
        assertEquals("Ann", body["attributes"].asJsonObject["driver"].asString)
        assertEquals("1", body["meta_data"].asJsonObject["m"].asString)
        assertEquals("cid", body["custom_id"].asString)
        assertEquals("a1", body["asset_id"].asString)
        // Stop fields are sent as geofence_id and meta_data, with the stop's metadata nested as an
        // object.
        assertEquals("g1", body["stops"].asJsonArray[0].asJsonObject["geofence_id"].asString)
        assertEquals("3", body["stops"].asJsonArray[0].asJsonObject["meta_data"].asJsonObject["dock"].asString)
        // startTrip passes only data.id to the callback, not the whole response.
        assertEquals("t1", result.getOrThrow())
    }

    @Test
    fun updateTripPutsProfileWithoutCustomId() {
        server.enqueue(MockResponse().setBody(done))
        // TripUpdateProfile takes no custom id. The asset id is a separate argument of updateTrip
        // and still lands in the body.
        val profile = TripUpdateProfile("Run 2", "d2", mapOf("driver" to "Bo"), null, stops)
        val result = await<Unit> { AssetApiService.updateTrip(baseUrl, "k1", null, "t1", "a1", profile, "c1", it) }
        val request = server.takeRequest()
        assertEquals("PUT", request.method)
        assertEquals("/skynet/trip/t1?cluster=c1&key=k1", request.path)
        val body = request.json()
        assertFalse(body.has("custom_id"))
        assertEquals("Run 2", body["name"].asString)
        assertEquals("Bo", body["attributes"].asJsonObject["driver"].asString)
        assertEquals("a1", body["asset_id"].asString)
        assertEquals("Depot", body["stops"].asJsonArray[0].asJsonObject["name"].asString)
        result.getOrThrow()
    }

    @Test
    fun getTripInfoGivesTheTrip() {
        server.enqueue(MockResponse().setBody("""{"status":"Ok","message":"","data":{"trip":$trip}}}"""))
        // A null cluster leaves the cluster parameter out, so the path carries only the key.
        val result = await<Trip> { AssetApiService.getTripInfo(baseUrl, "k1", null, "t1", null, it) }
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/skynet/trip/t1?key=k1", request.path)
        val got = result.getOrThrow()
        assertEquals("t1", got.id)
        assertEquals("active", got.state)
        // started_at 100 from the fragment arrives as the Long 100.
        assertEquals(100L, got.startedAt)
    }

    @Test
    fun tripSummaryGivesTripWithRouteAndAsset() {
        server.enqueue(MockResponse().setBody("""{"status":"Ok","message":"","data":{"trip":$trip,
            "route":[{"latitude":1.5,"longitude":2.5,"timestamp":120}],
            "asset":{"id":"a1","device_id":"d1","name":"Truck","description":"","created_at":1,
            "updated_at":1,"attributes":{}}}}}"""))
        val result = await<TripSummary> { AssetApiService.tripSummary(baseUrl, "k1", null, "t1", "c1", it) }
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/skynet/trip/t1/summary?cluster=c1&key=k1", request.path)
        val summary = result.getOrThrow()
        assertEquals("Run", summary.name)
        // The route holds the single point from the reply, with timestamp 120.
        assertEquals(120L, summary.route!!.single().timestamp)
        // route and asset are nullable, so the test asserts them non-null once the reply supplies
        // them.
        assertEquals("d1", summary.asset!!.deviceId)
    }

    @Test
    fun endTripPostsTripId() {
        server.enqueue(MockResponse().setBody(done))
        val result = await<Unit> { AssetApiService.endTrip(baseUrl, "k1", null, "t1", "c1", it) }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/skynet/trip/end?cluster=c1&key=k1", request.path)
        // The body is exactly the trip id object, with no other fields.
        assertEquals("""{"id":"t1"}""", request.body.readUtf8())
        result.getOrThrow()
    }

    @Test
    fun deleteTripDeletesById() {
        server.enqueue(MockResponse().setBody(done))
        // The cluster follows the trip id; with "c1" set it appears in the query, whereas the null
        // cluster in RulesTest leaves only the key.
        val result = await<Unit> { AssetApiService.deleteTrip(baseUrl, "k1", null, "t1", "c1", it) }
        val request = server.takeRequest()
        assertEquals("DELETE", request.method)
        assertEquals("/skynet/trip/t1?cluster=c1&key=k1", request.path)
        result.getOrThrow()
    }
}
