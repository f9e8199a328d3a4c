/*
 * A stand-in for the asset and trip API server, for the example. It is not the real server: it
 * keeps assets, trips and each trip's route in memory and answers the routes that the library's
 * services call, computing every answer from what was sent before. MockWebServer serves HTTP.
 */
package ai.garvevel.network.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID

/**
 * Accepts requests that carry [apiKey] in the `key` query parameter or, when [apiHeader] is
 * given, in that header.
 */
class StandInApiServer(private val apiKey: String, private val apiHeader: String? = null) : Dispatcher() {
    private val server = MockWebServer().also { it.dispatcher = this }
    private val assets = mutableMapOf<String, JsonObject>()
    private val trips = mutableMapOf<String, JsonObject>()
    private val routes = mutableMapOf<String, JsonArray>()

    /** Starts on a free local port and gives the base URL. */
    fun start(): String {
        server.start()
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val key = if (apiHeader != null) request.getHeader(apiHeader) else url.queryParameter("key")
        if (key != apiKey) return error(401, "invalid api key")
        val text = request.body.readUtf8()
        val body = if (text.isEmpty()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val method = request.method
        val path = url.pathSegments
        val kind = if (path[0] == "skynet") path.getOrNull(1) else null
        val id = path.getOrNull(2)
        val action = "$method ${path.getOrNull(3) ?: ""}"
        return when {
            kind == "asset" && id == null && method == "POST" -> createAsset(body)
            kind == "asset" && id != null -> withAsset(id) { asset ->
                when (action) {
                    "GET " -> ok(data("asset", asset))
                    "PUT " -> ok().also { copy(body, asset, "name", "description", "attributes") }
                    "POST bind" -> ok().also { copy(body, asset, "device_id") }
                    "POST track" -> ok().also { track(id, body) }
                    else -> error(404, "no such route")
                }
            }
            kind == "trip" && action == "POST " && id == "start" -> startTrip(body)
            kind == "trip" && action == "POST " && id == "end" -> withTrip(body["id"].asString) { endTrip(it) }
            kind == "trip" && id != null -> withTrip(id) { trip ->
                when (action) {
                    "GET " -> ok(data("trip", trip))
                    "GET summary" -> ok(data("trip", summary(id, trip)))
                    "PUT " -> ok().also { copy(body, trip, "name", "description", "attributes", "meta_data", "stops") }
                    "DELETE " -> ok().also { trips.remove(id); routes.remove(id) }
                    else -> error(404, "no such route")
                }
            }
            else -> error(404, "no such route")
        }
    }

    private fun createAsset(body: JsonObject): MockResponse {
        val customId = body["custom_id"]?.takeUnless { it.isJsonNull }?.asString
        val id = if (customId.isNullOrEmpty()) UUID.randomUUID().toString() else customId
        val asset = JsonObject().apply {
            addProperty("id", id)
            addProperty("device_id", "")
            addProperty("created_at", now())
        }
        copy(body, asset, "name", "description", "attributes")
        assets[id] = asset
        return ok(JsonObject().apply { add("id", asset["id"]) })
    }

    /** Adds the uploaded points to the route of the asset's active trip, if it has one. */
    private fun track(assetId: String, body: JsonObject) {
        val active = trips.values.firstOrNull {
            it["asset_id"].asString == assetId && it["state"].asString == "active"
        } ?: return
        routes.getValue(active["id"].asString).addAll(body["locations"].asJsonArray)
    }

    private fun startTrip(body: JsonObject): MockResponse {
        val assetId = body["asset_id"]?.asString ?: ""
        if (assetId !in assets) return error(404, "asset $assetId not found")
        val id = UUID.randomUUID().toString()
        val trip = JsonObject().apply {
            addProperty("id", id)
            addProperty("state", "active")
            addProperty("started_at", now())
            addProperty("created_at", now())
        }
        copy(body, trip, "asset_id", "custom_id", "name", "description", "attributes", "meta_data", "stops")
        trips[id] = trip
        routes[id] = JsonArray()
        return ok(JsonObject().apply { addProperty("id", id) })
    }

    private fun endTrip(trip: JsonObject): MockResponse {
        trip.addProperty("state", "ended")
        trip.addProperty("ended_at", now())
        return ok()
    }

    private fun summary(id: String, trip: JsonObject) = trip.deepCopy().apply {
        add("route", routes.getValue(id))
        add("asset", assets[trip["asset_id"].asString] ?: JsonNull.INSTANCE)
    }

    private fun withAsset(id: String, answer: (JsonObject) -> MockResponse) =
        assets[id]?.let(answer) ?: error(404, "asset $id not found")

    private fun withTrip(id: String, answer: (JsonObject) -> MockResponse) =
        trips[id]?.let(answer) ?: error(404, "trip $id not found")

    /** Copies the named fields that were sent and marks the record as updated now. */
    private fun copy(from: JsonObject, to: JsonObject, vararg names: String) {
        for (name in names) from[name]?.let { to.add(name, it) }
        to.addProperty("updated_at", now())
    }

    private fun now() = System.currentTimeMillis() / 1000

    private fun data(name: String, value: JsonElement) = JsonObject().apply { add(name, value) }

    private fun ok(data: JsonObject? = null) = json(200, JsonObject().apply {
        addProperty("status", "Ok")
        addProperty("message", "")
        data?.let { add("data", it) }
    })

    private fun error(code: Int, msg: String) = json(code, JsonObject().apply {
        addProperty("status", code.toString())
        addProperty("msg", msg)
    })

    private fun json(code: Int, body: JsonObject) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(body.toString())
}
