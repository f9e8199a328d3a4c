package ai.garvevel.network.trip

import ai.garvevel.network.trip.call.TripStop
import android.os.Parcel
import android.os.Parcelable

/**
 * Represents the profile of a trip, including its name, description, and other attributes.
 * @property name The name of the trip profile.
 * @property description The description of the trip profile.
 * @property attributes The attributes associated with the trip profile.
 * @property metaData The metadata associated with the trip profile.
 * @property stops The list of stops associated with the trip profile.
 * @throws IllegalArgumentException if the name is empty.
 */
class TripUpdateProfile(
    var name: String,
    var description: String? = null,
    var attributes: Map<String, Any>? = null,
    var metaData: Map<String, Any>? = null,
    var stops: List<TripStop>? = null
) : Parcelable {

    /**
     * This also runs after unparcelling, so a null name in the parcel throws rather than giving an
     * empty name.
     */
    init {
        if (name.isEmpty()) throw IllegalArgumentException("Name cannot be empty")
    }

    /**
     * The read order must mirror writeToParcel: name, description, attributes, metaData, stops.
     */
    private constructor(parcel: Parcel) : this(
        name = parcel.readString() ?: "",
        description = parcel.readString(),
        attributes = readMap(parcel),
        metaData = readMap(parcel),
        stops = parcel.createTypedArrayList(TripStop.CREATOR)
    )

    /**
     * Any change to this order must be matched in the private constructor, or later fields read
     * the wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        writeMap(parcel, attributes)
        writeMap(parcel, metaData)
        parcel.writeTypedList(stops)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TripUpdateProfile> {
        /**
         * A size of -1 means the map was null, while 0 gives an empty map. Values read as null are
         * skipped.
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
         * -1 marks a null map so readMap can tell it apart from an empty one.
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

        override fun createFromParcel(parcel: Parcel): TripUpdateProfile = TripUpdateProfile(parcel)
        override fun newArray(size: Int): Array<TripUpdateProfile?> = arrayOfNulls(size)
    }
}
