/*
 * Holds one trip stop with its name, geofence id and optional metadata, which Gson maps from JSON
 * and Parcelable carries between Android components. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: name, then the metadata map, then geofence id.
 */
package ai.garvevel.network.trip.call

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TripStop(
    val name: String,
    @SerializedName("meta_data")
    val metaData: Map<String, Any>? = null,
    @SerializedName("geofence_id")
    val geofenceId: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readMap(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        writeMap(parcel, metaData)
        parcel.writeString(geofenceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripStop> {
        override fun createFromParcel(parcel: Parcel): TripStop {
            return TripStop(parcel)
        }

        override fun newArray(size: Int): Array<TripStop?> {
            return arrayOfNulls(size)
        }

        // A size of -1 marks a null map.
        private fun writeMap(parcel: Parcel, map: Map<String, Any>?) {
            if (map == null){
                parcel.writeInt(-1)
            } else {
                // The size goes first so readMap knows how many key-value pairs follow.
                parcel.writeInt(map.size)
                for (key in map.keys){
                    parcel.writeString(key)
                    // writeValue handles only types Parcel knows, and any other value type throws
                    // at write time.
                    parcel.writeValue(map[key])
                }
            }
        }

        private fun Parcel.readMap(): Map<String, Any>? {
            // writeMap writes -1 for a null map, and any negative size reads back as null.
            val size = readInt()
            return if (size < 0){
                null
            } else {
                val result = mutableMapOf<String, Any>()
                repeat(size){
                    // An entry whose value reads back null is dropped, so a map of 3 entries with
                    // one null value comes back with 2.
                    result[readString()?:return@repeat] = readValue(Any::class.java.classLoader)?: return@repeat
                }
                result
            }
        }
    }
}
