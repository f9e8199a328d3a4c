/*
 * Checks the identity headers that requests carry, by sending a bind call to MockWebServer and
 * reading the recorded headers. The User-Agent names the app package, version name, long version
 * code and SDK, then the NBID stored in SharedPreferences, and once userId is set a trailing UID
 * part. The package and certificate headers appear only after UserAgentInfo.initialize has been
 * called.
 */
package ai.garvevel.network

import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityHeadersTest {
    @get:Rule
    val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetProcessState() {
        // UserAgentInfo lives for the whole test JVM; each test starts as a fresh process would.
        UserAgentInfo::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(null, null)
        // userId is process-wide too, so it is reset as well, and a value set by one test cannot
        // reach the next.
        UserAgentInfo.userId = ""
    }

    private fun send(): RecordedRequest {
        server.enqueue(MockResponse().setResponseCode(200))
        await<Unit> { AssetApiService.bindAsset(server.url("/").toString(), "k1", null, "a1", "d1", it) }.getOrThrow()
        return server.takeRequest()
    }

    @Test
    fun userAgentNamesAppSdkAndPersistedNbid() {
        UserAgentInfo.initialize(app)
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        val first = send().getHeader("User-Agent")!!
        assertTrue(first, first.startsWith(
            "NBMobileSDK/1.0 App/${app.packageName}-${info.versionName}-${info.longVersionCode} SDK/Nbtracking-2.2.0-beta.2 "))
        // The NBID in the header must match the value stored in preferences under this key.
        val nbid = app.getSharedPreferences(UserAgentInfo.PRE_NAME, Context.MODE_PRIVATE).getString("nb_asset_tracking_userid_key", null)
        assertTrue(first, first.contains(" NBID/$nbid "))
        assertFalse(first, first.contains("UID/"))
        UserAgentInfo.userId = "Zoë"
        val second = send().getHeader("User-Agent")!!
        assertTrue(second, second.contains("NBID/$nbid "))
        // The UID part comes last and the ë in the name is sent as ?, so "Zoë" becomes "Zo?". The
        // NBID stays the same across both requests.
        assertTrue(second, second.endsWith(" UID/Zo?"))
    }

    @Test
    fun identityHeadersCarryPackageAndCertificateSha1() {
        // The fake signature is set before either request, so the headers missing from the first
        // request are due to initialize not yet being called, not to missing signing data.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("abc".toByteArray()))) }
        val before = send()
        assertNull(before.getHeader("X-App-Android-Package-ID"))
        assertNull(before.getHeader("X-App-Android-Cert-SHA1"))
        UserAgentInfo.initialize(app)
        val after = send()
        assertEquals(app.packageName, after.getHeader("X-App-Android-Package-ID"))
        // The expected value is the digest of the fake signature bytes, written as upper-case hex
        // pairs joined by colons.
        assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D", after.getHeader("X-App-Android-Cert-SHA1"))
    }
}
