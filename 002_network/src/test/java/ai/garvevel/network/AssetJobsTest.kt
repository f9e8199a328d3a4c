package ai.garvevel.network

import ai.garvevel.network.create.AssetCreationResponse
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetJobsTest {
    private val server = MockWebServer()
    private lateinit var baseUrl: String

    @Before
    fun start() {
        server.start()
        baseUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun createAssetPostsProfileAndGivesNewId() {
        server.enqueue(MockResponse().setBody("""{"status":"Ok","data":{"id":"asset-1"}}"""))
        val profile = AssetProfile.Builder().setCustomId("c1").setName("Truck")
            .setDescription("blue").setAttributes(mapOf("plate" to "AB1")).build()
        val result = await<AssetCreationResponse> {
            AssetApiService.createAsset(baseUrl, "k1", null, profile, it)
        }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/skynet/asset?key=k1", request.path)
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        assertEquals("c1", body["custom_id"].asString)
        assertEquals("Truck", body["name"].asString)
        assertEquals("blue", body["description"].asString)
        assertEquals("AB1", body["attributes"].asJsonObject["plate"].asString)
        assertEquals("asset-1", result.getOrThrow().data.id)
    }
}
