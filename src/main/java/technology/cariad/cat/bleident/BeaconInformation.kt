/*
 * Holds a beacon's major and minor numbers, with value equality, hashing and JSON conversion under
 * the keys "major" and "minor".
 */
package technology.cariad.cat.bleident

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * The Beacon information
 *
 * @property major The major
 * @property minor The minor
 */
class BeaconInformation(
    val major: Int,
    val minor: Int
) : JSONSerializable {

    /**
     * Reads the same two keys as fromJson; the two must be kept in step.
     */
    internal constructor(jsonObject: JSONObject) : this(
        major = jsonObject.getIntPath("major"),
        minor = jsonObject.getIntPath("minor")
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BeaconInformation) return false

        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields as major times 31 plus minor, e.g. major 2 and minor 5 give 67.
        return major.hashCode().times(31).plus(minor.hashCode())
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putInteger(major, "major")
            .putInteger(minor, "minor")
    }

    override fun toString(): String {
        return "BeaconInformation(major=$major, minor=$minor)"
    }

    /**
     * Serves as the instantiator passed to getObjectInstantiated when BLEInformation reads its
     * "beaconInformation" object.
     */
    companion object : JSONInstantiator<BeaconInformation> {
        override fun fromJson(jsonObject: JSONObject): BeaconInformation {
            return BeaconInformation(
                major = jsonObject.getIntPath("major"),
                minor = jsonObject.getIntPath("minor")
            )
        }
    }

}
