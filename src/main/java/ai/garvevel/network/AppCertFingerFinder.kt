package ai.garvevel.network

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/**
 * Finds the SHA-1 fingerprints of the app's signing certificates, written as keytool prints them:
 * upper-case hex pairs joined by ':'.
 */
object AppCertFingerFinder {

    /**
     * Returns one fingerprint per signing certificate, or null when the package info cannot be read.
     */
    fun getSigningCertSha1KeytoolStyle(context: Context): List<String>? {
        return try {
            signatures(context)?.map { sha1KeytoolStyle(it.toByteArray()) }
        } catch (e: Exception) {
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun signatures(context: Context): Array<Signature>? {
        val packageManager = context.packageManager
        // GET_SIGNING_CERTIFICATES and signingInfo exist only from API 28; the PackageInfoFlags
        // overload only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getPackageInfo(context.packageName, flags)
            }
            val signingInfo = packageInfo.signingInfo ?: return null
            return if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
        }
        return packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures
    }

    private fun sha1KeytoolStyle(certificate: ByteArray): String {
        return MessageDigest.getInstance("SHA-1").digest(certificate)
            .joinToString(":") { String.format("%02X", it) }
    }
}
