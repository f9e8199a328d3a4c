/*
 * Drives each asset call of AssetApiService against a local MockWebServer and checks both sides.
 * On the server side it checks the method, path, query and JSON body that were recorded. On the
 * caller side it checks the value or NetworkException handed to the callback through await. The
 * upload tests also use the history helper to read the upload log the service writes to
 * SharedPreferences, and check what is kept after successes, server failures and a dropped
 * connection. Robolectric supplies the application Context that the uploads need.
 */
package ai.garvevel.network

import ai.garvevel.network.create.AssetCreationResponse
import ai.garvevel.network.dataupload.AssetTrackingInfo
import ai.garvevel.network.get.GetAssetResponse
import android.content.Context
import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetJobsTest {
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so every test
     * begins with an empty reply queue.
     */
    @get:Rule
    val server = MockWebServer()
    /**
     * A getter, so each use asks the running server for its current address.
     */
    private val baseUrl get() = server.url("/").toString()
    /**
     * One profile with every field set is shared by create and update, so the two tests show which
     * fields each request sends.
     */
    private val profile = AssetProfile.Builder().setCustomId("c1").setName("Truck")
        .setDescription("blue").setAttributes(mapOf("plate" to "AB1")).build()

    @Test
    fun createAssetPostsProfileAndGivesNewId() {
        server.enqueue(MockResponse().setBody("""{"status":"Ok","data":{"id":"asset-1"}}"""))
        // Passing null as the header name puts the key in the query, as the recorded path below
        // shows.
        val result = await<AssetCreationResponse> {
            AssetApiService.createAsset(baseUrl, "k1", null, profile, it)
        }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/skynet/asset?key=k1", request.path)
        val body = request.json()
        assertEquals("c1", body["custom_id"].asString)
        assertEquals("Truck", body["name"].asString)
        assertEquals("blue", body["description"].asString)
        assertEquals("AB1", body["attributes"].asJsonObject["plate"].asString)
        // The new id is data.id from the reply enqueued above.
        assertEquals("asset-1", result.getOrThrow().data.id)
    }

    @Test
    fun getAssetDetailGivesTheAsset() {
        // Only deviceId and attributes of the parsed asset are checked; the timestamps merely have
        // to parse.
        server.enqueue(MockResponse().setBody(
            """{"status":"Ok","message":"","data":{"asset":{"id":"a1","device_id":"d1",
            "name":"Truck","description":"blue","created_at":1.0,"updated_at":2.0,
            "attributes":{"plate":"AB1"}}}}"""))
        val result = await<GetAssetResponse> {
            AssetApiService.getAssetDetail(baseUrl, "k1", null, "a1", it)
        }
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/skynet/asset/a1?key=k1", request.path)
        val asset = result.getOrThrow().data.asset
        assertEquals("d1", asset.deviceId)
        assertEquals(mapOf("plate" to "AB1"), asset.attributes)
    }

    @Test
    fun updateAssetDetailPutsProfile() {
        // A 204 with no body still counts as success for a Unit result, whereas createAsset treats
        // the same reply as failure 1001 in RulesTest.
        server.enqueue(MockResponse().setResponseCode(204))
        val result = await<Unit> {
            AssetApiService.updateAssetDetail(baseUrl, "k1", null, "a1", profile, it)
        }
        val request = server.takeRequest()
        assertEquals("PUT", request.method)
        assertEquals("/skynet/asset/a1?key=k1", request.path)
        val body = request.json()
        // custom_id is absent: update sends only description, name and attributes, even though the
        // profile sets a custom id.
        assertEquals(setOf("description", "name", "attributes"), body.keySet())
        assertEquals("Truck", body["name"].asString)
        assertEquals("AB1", body["attributes"].asJsonObject["plate"].asString)
        result.getOrThrow()
    }

    @Test
    fun bindAssetPostsDevice() {
        // An empty 200 reply is enough for bind to succeed.
        server.enqueue(MockResponse().setResponseCode(200))
        val result = await<Unit> {
            AssetApiService.bindAsset(baseUrl, "k1", null, "a1", "d1", it)
        }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/skynet/asset/a1/bind?key=k1", request.path)
        assertEquals("d1", request.json()["device_id"].asString)
        result.getOrThrow()
    }

    @Test
    fun uploadLocationDataPostsLocationsAndRecordsHistory() {
        server.enqueue(MockResponse().setResponseCode(200))
        val result = upload(baseUrl, "first")
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/skynet/asset/a1/track?key=k1", request.path)
        val body = request.json()
        assertEquals("d1", body["device_id"].asString)
        assertEquals(1.5, body["locations"].asJsonArray[0].asJsonObject["latitude"].asDouble, 0.0)
        result.getOrThrow()
        // A success adds one history entry whose apiMessage is "success" and whose recordNames are
        // the names passed to the upload.
        assertEquals(listOf("success" to listOf("first")), history().map { it.apiMessage to it.recordNames })
    }

    @Test
    fun uploadHistoryKeepsNewestTenAndFailureMessages() {
        // Eleven successful uploads, r0 through r10, followed by a failing r11, make twelve
        // entries in all.
        repeat(11) {
            server.enqueue(MockResponse().setResponseCode(200))
            upload(baseUrl, "r$it")
        }
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"status":"400","msg":"bad point"}"""))
        upload(baseUrl, "r11")
        val history = history()
        // Only the newest ten survive: r0 and r1 are dropped, leaving r2 to r11 in upload order.
        assertEquals((2..11).map { "r$it" }, history.map { it.recordNames.single() })
        // A failed upload is recorded too, with the server's msg as apiMessage and the asset id of
        // the call.
        assertEquals("bad point", history.last().apiMessage)
        assertEquals("a1", history.last().assetId)
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"status":"50001"}"""))
        // The numeric status 50001 becomes the error code in place of HTTP 500. With no msg in the
        // body, the recorded apiMessage is empty.
        assertEquals(50001, upload(baseUrl, "r12").failure().errorCode)
        assertEquals("", history().last().apiMessage)
    }

    @Test
    fun droppedConnectionGivesCode1001AndRecordsItsMessage() {
        // The URL is read before shutdown, so the upload goes to a port that no longer answers.
        val closedUrl = baseUrl
        server.shutdown()
        val failure = upload(closedUrl, "r").failure()
        // No HTTP response arrived, so the code is 1001, and history stores the exception's own
        // message.
        assertEquals(1001, failure.errorCode)
        assertEquals(failure.message, history().single().apiMessage)
    }

    /**
     * Each upload sends one location for asset a1 and device d1 under the given record name, and
     * waits for its callback.
     */
    private fun upload(url: String, record: String) = await<Unit> {
        val info = AssetTrackingInfo.Builder().setDeviceId("d1")
            .setLocationData(listOf(mapOf("latitude" to 1.5, "longitude" to 2.5, "timestamp" to 100))).build()
        AssetApiService.uploadLocationData(url, "k1", null, RuntimeEnvironment.getApplication(), "a1", info, listOf(record), it)
    }

    private fun history(): List<DataLog> {
        // The preferences file and DataLog key are the ones the service writes to. The default
        // "[]" gives an empty list when nothing was stored.
        val stored = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ai.garvevel.assettracking.pre.name", Context.MODE_PRIVATE)
            .getString("DataLog", "[]")
        return Gson().fromJson(stored, Array<DataLog>::class.java).toList()
    }
}
