/*
 * Holds a vehicle's license bundles in two JSON shapes: the internal constructor reads a backend
 * response under the key "licenseBundle" and builds each item with LicenseBundle(JSONObject),
 * while serialize and the Deserializer companion write and read the stored form under
 * "licenseBundles". A stored report must therefore be restored through fromJson, not through the
 * backend constructor.
 */
package technology.cariad.cat.mbb.licensescreen

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Report with the license bundles of a vehicle.
 *
 * Serialized companion: [LicenseScreenService]
 */
class LicenseScreenInformationReport(val licenseBundles: List<LicenseBundle>) : JSONSerializable {

    /**
     * Parses the license bundles from a backend response.
     */
    internal constructor(jsonObject: JSONObject) : this(
        licenseBundles = jsonObject.decodeListInstantiated("licenseBundle") { it: JSONObject -> LicenseBundle(it) }.toList()
    )

    override fun serialize(): JSONObject =
        JSONObject().putCollection(
            key = "licenseBundles",
            collection = licenseBundles
        )

    /**
     * Equality depends only on the bundle list, compared element by element, so two reports with
     * equal bundles in the same order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseScreenInformationReport) return false
        if (licenseBundles != other.licenseBundles) return false
        return true
    }

    override fun hashCode(): Int =
        licenseBundles.hashCode()

    override fun toString(): String =
        "LicenseScreenInformationReport(licenseBundles=$licenseBundles)"

    companion object Deserializer : JSONInstantiator<LicenseScreenInformationReport> {

        /**
         * Decodes each stored element with the LicenseBundle instantiator; this companion is what
         * LicenseScreenService.create passes as the deserializer.
         */
        override fun fromJson(jsonObject: JSONObject): LicenseScreenInformationReport =
            LicenseScreenInformationReport(
                licenseBundles = jsonObject.decodeListWithInstantiator(
                    instantiator = LicenseBundle,
                    key = "licenseBundles"
                ).toList()
            )
    }
}
