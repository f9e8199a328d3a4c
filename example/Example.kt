/*
 * Drives AssetApiService end to end in a Robolectric test, against a StandInApiServer built with
 * the same key that every call sends. Each call goes through step, which prints the outcome and
 * hands back the value, so later calls can reuse earlier ids. The asset id feeds the bind, trip
 * and upload calls, and the trip id feeds the update, read, end, summary and delete calls. The
 * server is stopped in finally whether or not a step fails.
 */
package ai.garvevel.network.example

import ai.garvevel.network.AssetApiCallback
import ai.garvevel.network.AssetApiService
import ai.garvevel.network.AssetException
import ai.garvevel.network.AssetProfile
import ai.garvevel.network.UserAgentInfo
import ai.garvevel.network.await
import ai.garvevel.network.dataupload.AssetTrackingInfo
import ai.garvevel.network.stubs.StandInApiServer
import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripUpdateProfile
import ai.garvevel.network.trip.call.TripStop
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The library used as an app uses it, against the stand-in API server in stubs/:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val key = "example-key"

    /** Runs one call, prints its result and stops the example if it failed. */
    private fun <T> step(name: String, call: (AssetApiCallback<T>) -> Unit): T {
        val result = await(call)
        println("$name: ${result.getOrNull() ?: result.exceptionOrNull()}")
        // Returning getOrThrow makes a failed step end run() before any later step that depends on
        // its value.
        return result.getOrThrow()
    }

    @Test
    fun run() {
        val server = StandInApiServer(key)
        val url = server.start()
        val app = RuntimeEnvironment.getApplication()
        UserAgentInfo.initialize(app)
        try {
            val profile = AssetProfile.Builder().setName("Truck 7").setDescription("refrigerated")
                .setAttributes(mapOf("plate" to "KA-01-7")).build()
            val assetId = step("create asset") { AssetApiService.createAsset(url, key, null, profile, it) }.data.id
            step("read asset") { AssetApiService.getAssetDetail(url, key, null, assetId, it) }
            val renamed = AssetProfile.Builder().setName("Truck 7b").setDescription("refrigerated").build()
            step("update asset") { AssetApiService.updateAssetDetail(url, key, null, assetId, renamed, it) }
            step("bind device") { AssetApiService.bindAsset(url, key, null, assetId, "device-42", it) }

            val trip = TripProfile(name = "Morning round", stops = listOf(TripStop("Depot", null, "geofence-1")))
            val tripId = step("start trip") { AssetApiService.startTrip(url, key, null, assetId, trip, null, it) }
            // Builds three points 60 seconds apart, each 0.01 degree further north; for it = 2
            // this gives latitude 12.99 and timestamp 1_765_000_120.
            val points = (0 until 3).map {
                mapOf("latitude" to 12.97 + it / 100.0, "longitude" to 77.59, "timestamp" to 1_765_000_000 + it * 60)
            }
            val info = AssetTrackingInfo.Builder().setDeviceId("device-42").setLocationData(points).build()
            step("upload locations") {
                // app is passed so the outcome of this upload is saved in its shared-preference
                // history together with the record name round-1.
                AssetApiService.uploadLocationData(url, key, null, app, assetId, info, listOf("round-1"), it)
            }
            val update = TripUpdateProfile(name = "Morning round, late", description = "traffic")
            step("update trip") { AssetApiService.updateTrip(url, key, null, tripId, assetId, update, null, it) }
            step("read trip") { AssetApiService.getTripInfo(url, key, null, tripId, null, it) }
            step("end trip") { AssetApiService.endTrip(url, key, null, tripId, null, it) }
            val summary = step("trip summary") { AssetApiService.tripSummary(url, key, null, tripId, null, it) }
            // The summary route is expected to hold one entry per uploaded point, here 3; the !!
            // fails the test if route is null.
            assertEquals(points.size, summary.route!!.size)
            step("delete trip") { AssetApiService.deleteTrip(url, key, null, tripId, null, it) }

            // Uses await directly rather than step, so the expected failure does not throw; the
            // cast fails the test if the call succeeds or fails with another exception type.
            val missing = await { AssetApiService.getAssetDetail(url, key, null, "no-such-asset", it) }
            val failure = missing.exceptionOrNull() as AssetException
            println("read missing asset: failed as expected, ${failure.errorCode} ${failure.message}")
        } finally {
            server.stop()
        }
    }
}
