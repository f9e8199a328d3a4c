package ai.garvevel.network.trip

import ai.garvevel.network.trip.call.TripStop
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * Represents the profile of a trip, including its name, description, and other attributes.
 * @property customId The unique identifier for the trip profile (default is auto-generated UUID).
 * @property name The name of the trip profile.
 * @property description The description of the trip profile.
 * @property attributes The attributes associated with the trip profile.
 * @property metaData The metadata associated with the trip profile.
 * @property stops The list of stops associated with the trip profile.
 * @throws IllegalArgumentException if the name is empty.
 */
class TripProfile(
    var customId: String = UUID.randomUUID().toString(),    // Unique identifier for the trip profile
    var name: String,
    var description: String? = null,
    var attributes: Map<String, Any>? = null,
    var metaData: Map<String, Any>? = null,
    var stops: List<TripStop>? = null
) : Parcelable {

    /**
     * This also runs for instances built from a parcel, so a parcel holding a null name throws
     * here instead of giving an unnamed profile.
     */
    init {
        if (name.isEmpty()) throw IllegalArgumentException("Name cannot be empty")
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A null customId gets a
     * fresh UUID, so that identifier is not kept across the parcel.
     */
    private constructor(parcel: Parcel) : this(
        customId = parcel.readString() ?: UUID.randomUUID().toString(),
        name = parcel.readString() ?: "",
        description = parcel.readString(),
        attributes = readMap(parcel),
        metaData = readMap(parcel),
        stops = parcel.createTypedArrayList(TripStop.CREATOR)
    )

    /**
     * This order defines the parcel layout that the private constructor reads back. A null stops
     * list comes back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customId)
        parcel.writeString(name)
        parcel.writeString(description)
        writeMap(parcel, attributes)
        writeMap(parcel, metaData)
        parcel.writeTypedList(stops)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TripProfile> {
        /**
         * A negative size is the null marker from writeMap, which keeps null apart from an empty
         * map. Entries read with a null value are dropped.
         */
        private fun readMap(parcel: Parcel): Map<String, Any>? {
            val size = parcel.readInt()
            if (size < 0) return null
            val map = mutableMapOf<String, Any>()
            repeat(size) {
                parcel.readString()?.let { key ->
                    val value = parcel.readValue(Any::class.java.classLoader)
                    if (value != null) map[key] = value
                }
            }
            return map
        }

        /**
         * Writes -1 for null, otherwise the count and then the key/value pairs; two entries give
         * 2, k1, v1, k2, v2.
         */
        private fun writeMap(parcel: Parcel, map: Map<String, Any>?) {
            if (map == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(map.size)
                map.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeValue(value)
                }
            }
        }

        override fun createFromParcel(parcel: Parcel): TripProfile = TripProfile(parcel)
        override fun newArray(size: Int): Array<TripProfile?> = arrayOfNulls(size)
    }
}
