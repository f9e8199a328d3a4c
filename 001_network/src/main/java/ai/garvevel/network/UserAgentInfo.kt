/*
 * Holds process-wide data for the user-agent string: the application context, a cross-platform
 * label, a user id and a per-install random ID. initialize must run first; until then the package
 * info and the ID both come back as empty strings. Callers can set crossPlatformInfo and userId at
 * any time, but NBService reads them only when it is constructed.
 */
package ai.garvevel.network

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.util.UUID

object UserAgentInfo {
    const val PRE_NAME = "ai.garvevel.assettracking.pre.name"
    var crossPlatformInfo: String = ""
    var appContext: Context? = null
        /**
         * Only initialize can set this, and it stores the application context rather than the
         * context it is given.
         */
        private set

    var userId: String = ""


    private fun getPackageInfo(context: Context): String {
        return try {
            val pInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
            // This yields a string of the form "com.example.app-1.2-42". Any failure, such as a
            // missing package, gives "".
            String.format(
                "%s-%s-%d",
                context.packageName,
                pInfo.versionName,
                versionCode
            )
        } catch (e: Exception) {
            ""
        }
    }

    fun initialize(context: Context) {
       appContext = context.applicationContext
    }

    fun getPackageInfo(): String {
        return appContext?.let {
            getPackageInfo(
                it
            )
        } ?: ""
    }

    fun getAssetTrackingUUid(): String {
        val context = appContext ?: return ""
        val sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE)
        // On the first call the ID is missing, so a random UUID is generated and saved with apply.
        // apply writes asynchronously, and later calls read the same value back.
        var uuid = sharedPreferences.getString("nb_asset_tracking_userid_key", "")
        if (uuid.isNullOrEmpty() ) {
            uuid = UUID.randomUUID().toString()
            sharedPreferences.edit()
                .putString("nb_asset_tracking_userid_key", uuid).apply()

        }
        return uuid

    }


}
