/*
 * Checks rules shared across calls rather than tied to one endpoint. These are where the API key
 * goes, how a failure picks its code and message, what a success without a body gives, the
 * synchronous executeCall path, name checks in trip profiles and Parcel round trips. Each network
 * check enqueues replies on MockWebServer and reads the requests back in order with takeRequest.
 */
package ai.garvevel.network

import ai.garvevel.network.create.AssetCreationResponse
import ai.garvevel.network.get.GetAssetResponse
import ai.garvevel.network.get.GetAssetService
import ai.garvevel.network.trip.TripProfile
import ai.garvevel.network.trip.TripUpdateProfile
import ai.garvevel.network.trip.call.TripStop
import android.os.Parcel
import android.os.Parcelable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val server = MockWebServer()
    private val baseUrl get() = server.url("/").toString()

    @Test
    fun keyGoesInTheNamedHeaderInsteadOfTheQuery() {
        // Two replies for two calls: bind takes an empty 200, while deleteTrip is given a JSON
        // body with status Ok.
        server.enqueue(MockResponse().setResponseCode(200))
        server.enqueue(MockResponse().setBody("""{"status":"Ok","message":""}"""))
        await<Unit> { AssetApiService.bindAsset(baseUrl, "k1", "X-Api-Key", "a1", "d1", it) }.getOrThrow()
        await<Unit> { AssetApiService.deleteTrip(baseUrl, "k1", "X-Api-Key", "t1", null, it) }.getOrThrow()
        // Requests come back in the order sent, so the loop pairs each path with its call. Neither
        // path has a key query once a header is named.
        for (path in listOf("/skynet/asset/a1/bind", "/skynet/trip/t1")) {
            val request = server.takeRequest()
            assertEquals(path, request.path)
            assertEquals("k1", request.getHeader("X-Api-Key"))
        }
        server.enqueue(MockResponse().setBody("""{"status":"Ok","message":""}"""))
        // An empty header name sends the key in the query parameter, just as null does.
        await<Unit> { AssetApiService.deleteTrip(baseUrl, "k1", "", "t2", null, it) }.getOrThrow()
        assertEquals("/skynet/trip/t2?key=k1", server.takeRequest().path)
    }

    @Test
    fun numericStatusWinsOverHttpCodeElseHttpCode() {
        // Each body is paired with its expected code and message. A numeric status such as "40401"
        // becomes the code. A non-numeric or missing status, an HTML body or an empty body leaves
        // the HTTP 404. A null expected message means the message is not checked.
        val bodies = listOf(
            """{"status":"40401","msg":"no asset"}""" to (40401 to "no asset"),
            """{"status":"invalid","msg":"bad"}""" to (404 to "bad"),
            """{"msg":"gone"}""" to (404 to "gone"),
            "<html>oops</html>" to (404 to null),
            "" to (404 to null),
        )
        for ((body, expected) in bodies) {
            server.enqueue(MockResponse().setResponseCode(404).setBody(body))
            val failure = await<GetAssetResponse> {
                AssetApiService.getAssetDetail(baseUrl, "k1", null, "a1", it)
            }.failure()
            assertEquals(body, expected.first, failure.errorCode)
            expected.second?.let { assertEquals(it, failure.message) }
        }
    }

    @Test
    fun successWithoutBodyFailsWithNoDataFound() {
        // A 204 has no body, so a call that needs data fails with 1001 and "No data found" even
        // though HTTP reported success.
        server.enqueue(MockResponse().setResponseCode(204))
        val failure = await<AssetCreationResponse> {
            AssetApiService.createAsset(baseUrl, "k1", null, AssetProfile.Builder().build(), it)
        }.failure()
        assertEquals(1001 to "No data found", failure.errorCode to failure.message)
    }

    @Test
    fun serviceSendsItsRequestWithExecuteCall() {
        server.enqueue(MockResponse().setBody(
            """{"status":"Ok","message":"","data":{"asset":{"id":"a9","attributes":{}}}}"""))
        // executeCall runs the request on the calling thread and returns the Retrofit Response
        // itself, so the body is read from response.body() instead of through a callback.
        val response = GetAssetService.Builder().setBaseUrl(baseUrl).setApiKey("k1")
            .setAssetId("a9").build().executeCall()
        assertEquals("/skynet/asset/a9?key=k1", server.takeRequest().path)
        assertEquals("a9", response.body()!!.data.asset.id)
    }

    @Test
    fun emptyTripNamesAreRefused() {
        // Both constructors reject an empty name with IllegalArgumentException before any request
        // is made.
        assertThrows(IllegalArgumentException::class.java) { TripProfile(name = "") }
        assertThrows(IllegalArgumentException::class.java) { TripUpdateProfile(name = "") }
    }

    @Test
    fun parcelRoundTripsKeepEveryField() {
        // The stop's metadata mixes a String and an Int value, so the round trip must keep both
        // types.
        val stop = TripStop("Depot", mapOf("dock" to "3", "bay" to 2), "g1")
        val profile = roundTrip(
            TripProfile("cid", "Run", "d", mapOf("driver" to "Ann"), mapOf("m" to 1L), listOf(stop)),
            TripProfile.CREATOR
        )
        // mapOf("m" to 1L) equals the map read back only if the value is still a Long, not an Int
        // or a Double.
        assertEquals(
            listOf("cid", "Run", "d", mapOf("driver" to "Ann"), mapOf("m" to 1L), listOf(stop)),
            listOf(profile.customId, profile.name, profile.description, profile.attributes, profile.metaData, profile.stops)
        )
        // The null description and attributes must come back as null, not as empty values.
        val update = roundTrip(TripUpdateProfile("Run", null, null, mapOf("m" to "x"), listOf(stop)), TripUpdateProfile.CREATOR)
        assertEquals(
            listOf("Run", null, null, mapOf("m" to "x"), listOf(stop)),
            listOf(update.name, update.description, update.attributes, update.metaData, update.stops)
        )
        // A stop without metadata keeps null after the round trip.
        assertNull(roundTrip(TripStop("Gate", null, "g2"), TripStop.CREATOR).metaData)
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data; rewinding to 0 lets
            // createFromParcel read from the first field.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // recycle runs in finally so the parcel is released even when reading throws.
            parcel.recycle()
        }
    }
}
