/*
 * OkHttp interceptor that adds the app's package name and first signing-certificate SHA-1 as
 * headers to every request it handles, computing each value on first use and caching it in a
 * volatile field.
 */
package ai.garvevel.network

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

class AppIdentityInterceptor(private val context: Context): Interceptor {
    @Volatile private var cachedPackageName: String? = null
    @Volatile private var cachedSHA1: String? = null

    private fun getPackageName(): String {
        if (cachedPackageName == null) {
            cachedPackageName = try {
                context.packageName
            } catch (e: Exception) {
                ""
            }
        }
        return cachedPackageName ?: ""
    }

    private fun getSHA1(): String {
        // Only the first fingerprint is used; a null or empty list, or any exception, caches ""
        // instead of null, so the lookup is not retried and the header is sent empty.
        if (cachedSHA1 == null) {
            cachedSHA1 = try {
                // Use AppCertFingerFinder to get the SHA1 list
                val sha1List = AppCertFingerFinder.getSigningCertSha1KeytoolStyle(context)
                if (sha1List != null && sha1List.isNotEmpty()) {
                    sha1List[0]
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
        }
        return cachedSHA1 ?: ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
            .header("X-App-Android-Package-ID", getPackageName())
            .header("X-App-Android-Cert-SHA1", getSHA1())
            .build()
        return chain.proceed(newRequest)
    }
}
