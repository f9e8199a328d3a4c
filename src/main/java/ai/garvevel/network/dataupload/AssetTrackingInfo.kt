/*
 * Holds a device id and a list of location entries, assembled through a chained builder whose
 * defaults are an empty id and an empty list; the upload service serializes both fields into its
 * JSON request body.
 */
package ai.garvevel.network.dataupload

class AssetTrackingInfo(builder: Builder) {
    val deviceId: String = builder.deviceId
    val locationDataList: List<Any> = builder.locationDataList

    class Builder {
        var deviceId = ""
        var locationDataList: List<Any> = ArrayList()

        fun setDeviceId(deviceId: String): Builder {
            this.deviceId = deviceId
            return this
        }

        fun setLocationData(locationDataList: List<Any>): Builder {
            this.locationDataList = locationDataList
            return this
        }

        fun build(): AssetTrackingInfo {
            return AssetTrackingInfo(this)
        }
    }

    override fun toString(): String {
        return "AssetTrackingInfo(deviceId='$deviceId', locationDataList=$locationDataList)"
    }
}
