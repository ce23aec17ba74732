/*
 * Identifies a beacon by proximity UUID, major and minor, and makes it Parcelable; the Parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package technology.cariad.cat.beaconscanner

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

data class Beacon(
    val proximityUUID: UUID,
    val major: UShort,
    val minor: UShort,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        proximityUUID = UUID.fromString(parcel.readString()),
        major = parcel.readInt().toUShort(),
        minor = parcel.readInt().toUShort(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(proximityUUID.toString())
        // Each UShort is widened to Int here and narrowed back with toUShort on read, so values
        // 0..65535 round-trip unchanged.
        parcel.writeInt(major.toInt())
        parcel.writeInt(minor.toInt())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Beacon> {
        override fun createFromParcel(parcel: Parcel): Beacon {
            return Beacon(parcel)
        }

        override fun newArray(size: Int): Array<Beacon?> {
            return arrayOfNulls(size)
        }
    }
}
