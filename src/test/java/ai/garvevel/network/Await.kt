/*
 * Turns a callback-style call into a blocking Result and adds helpers for reading recorded
 * requests. await waits up to ten seconds on a one-count latch and fails if no callback came or if
 * a second one arrives; otherwise it returns the single outcome. failure casts the stored
 * exception to NetworkException, and json parses a recorded request body as a JSON object.
 */
package ai.garvevel.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Runs a call and waits for the one result that reaches its callback. */
fun <T> await(call: (AssetApiCallback<T>) -> Unit): Result<T> {
    val latch = CountDownLatch(1)
    var result: Result<T>? = null
    call(object : AssetApiCallback<T> {
        override fun onSuccess(result: T) = finish(Result.success(result))
        override fun onFailure(exception: AssetException) = finish(Result.failure(exception))
        private fun finish(outcome: Result<T>) {
            assertTrue("a second result reached the callback", result == null)
            result = outcome
            latch.countDown()
        }
    })
    assertTrue("no result reached the callback", latch.await(10, TimeUnit.SECONDS))
    return result!!
}

/** The failure that reached the callback. */
fun Result<*>.failure(): NetworkException = exceptionOrNull() as NetworkException

fun RecordedRequest.json(): JsonObject = JsonParser.parseString(body.readUtf8()).asJsonObject
