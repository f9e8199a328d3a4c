/*
 * Process-wide holder of app details for NBService's User-Agent. initialize stores the application
 * context, and until it runs the package string and tracking UUID are empty. crossPlatformInfo and
 * userId are plain settable strings that NBService reads when it builds the User-Agent.
 */
package ai.garvevel.network

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.util.UUID

object UserAgentInfo {
    const val PRE_NAME = "ai.garvevel.assettracking.pre.name"
    var appContext: Context? = null
        private set

    var crossPlatformInfo = ""
    var userId = ""

    /**
     * Returns "name-versionName-versionCode", for example "com.example.app-1.2-34". It uses the
     * newer APIs on Android 13 and 9, and any failure gives "".
     */
    private fun getPackageInfo(context: Context): String {
        return try {
            var packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                // Before Android 13
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            }
            String.format(
                "%s-%s-%d",
                context.packageName,
                packageInfo.versionName,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            )
        } catch (e: Exception) {
            ""
        }
    }

    fun initialize(context: Context) {
        // Keeps the application context rather than the given one, so an Activity isn't retained.
        this.appContext = context.applicationContext
    }

    fun getPackageInfo(): String {
        return appContext?.let { appContext ->
            getPackageInfo(appContext)
        } ?: ""
    }

    /**
     * Generates a random UUID on first use and stores it in private preferences, so later calls
     * return the same value.
     */
    fun getAssetTrackingUUid(): String {
        return appContext?.let {
            val prefs = it.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE)
            val key = "nb_asset_tracking_userid_key"
            var uuid = prefs.getString(key, "")
            if (uuid.isNullOrEmpty()) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString(key, uuid).apply()
            }
            uuid

        } ?: run {
            ""
        }
    }


}
