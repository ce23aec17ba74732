/*
 * Models a single place read from a Places details response and lets it be cached as JSON. Data
 * arrives through the JSONObject constructor, which reads the service's snake_case keys. It leaves
 * through serialize, which writes camelCase keys that only Deserializer.fromJson reads back, so
 * the two shapes are not interchangeable. placeDetails is the one mutable field: the API
 * constructor never fills it, and the request code assigns it straight after construction. equals,
 * hashCode and toString all cover the same seven fields.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * placeId is the only non-null field, and every other field may be absent from a response.
 */
class Place(
        val placeId: String,
        val name: String?,

        geometry: Geometry?,
        addressComponents: List<AddressComponent>?,
        formattedAddress: String?,
        vicinity: String?,

        placeDetails: PlaceDetails? = null
) : JSONSerializable {

    val geometry: Geometry? = geometry
    val addressComponents: List<AddressComponent>? = addressComponents
    val formattedAddress: String? = formattedAddress
    val vicinity: String? = vicinity
    /**
     * Because this var takes part in equals and hashCode, changing it while the Place sits in a
     * hash-based set or map key leaves the entry under its old hash.
     */
    var placeDetails: PlaceDetails? = placeDetails

    /**
     * Reads the service's snake_case keys, such as place_id and formatted_address. place_id goes
     * through the path accessor, while the other fields use the optional accessors. placeDetails
     * is not read here and keeps its default null.
     */
    constructor(jsonObject: JSONObject) : this(
            placeId = jsonObject.getStringPath("place_id"),
            name = jsonObject.optStringOrNull("name"),
            geometry = jsonObject.optObjectInstance("geometry") { Geometry(it) },
            addressComponents = jsonObject
                    .decodeListInstantiatedOrNull("address_components") { AddressComponent(it) }
                    ?.toList(),
            formattedAddress = jsonObject.optStringOrNull("formatted_address"),
            vicinity = jsonObject.optStringOrNull("vicinity")
    )

    /**
     * The put helpers take the value first and the key second. The OmitNull variants drop the key
     * entirely for a null field, so a round trip through fromJson gives null again rather than a
     * JSON null.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
                .putString(placeId, "placeId")
                .putStringOmitNull(name, "name")
                .putSerializableOmitNull(geometry, "geometry")
                .putCollectionOmitNull(addressComponents, "addressComponents")
                .putStringOmitNull(formattedAddress, "formattedAddress")
                .putStringOmitNull(vicinity, "vicinity")
                .putSerializableOmitNull(placeDetails, "placeDetails")
    }

    /**
     * The fields are compared one by one, with the cheap identity check first. addressComponents
     * is compared as a List, so the element order and each element's own equals decide the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Place) {
            return false
        }
        if (this.placeId != other.placeId) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        if (this.geometry != other.geometry) {
            return false
        }
        if (this.addressComponents != other.addressComponents) {
            return false
        }
        if (this.formattedAddress != other.formattedAddress) {
            return false
        }
        if (this.vicinity != other.vicinity) {
            return false
        }
        if (this.placeDetails != other.placeDetails) {
            return false
        }
        return true
    }

    /**
     * Uses the usual 31-multiplier fold, in the same field order as equals, and a null field adds
     * 0. For example, with only placeId set the result is placeId.hashCode() times 31^6, wrapping
     * on Int overflow.
     */
    override fun hashCode(): Int {
        var result = this.placeId.hashCode()
        result = 31 * result + (this.name?.hashCode() ?: 0)
        result = 31 * result + (this.geometry?.hashCode() ?: 0)
        result = 31 * result + (this.addressComponents?.hashCode() ?: 0)
        result = 31 * result + (this.formattedAddress?.hashCode() ?: 0)
        result = 31 * result + (this.vicinity?.hashCode() ?: 0)
        result = 31 * result + (this.placeDetails?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Place(placeId=$placeId, name=$name, geometry=$geometry, addressComponents=$addressComponents, formattedAddress=$formattedAddress, vicinity=$vicinity, placeDetails=$placeDetails)"
    }

    /**
     * Reads exactly the camelCase keys that serialize writes, including placeDetails, so serialize
     * followed by fromJson restores all seven fields.
     */
    companion object Deserializer : JSONInstantiator<Place> {

        override fun fromJson(jsonObject: JSONObject): Place {
            return Place(
                    placeId = jsonObject.getStringPath("placeId"),
                    name = jsonObject.optStringOrNull("name"),
                    geometry = jsonObject.optObjectInstantiated(Geometry.Deserializer, "geometry"),
                    addressComponents = jsonObject
                            .decodeListWithInstantiatorOrNull(
                                    AddressComponent.Deserializer,
                                    "addressComponents")
                            ?.toList(),
                    formattedAddress = jsonObject.optStringOrNull("formattedAddress"),
                    vicinity = jsonObject.optStringOrNull("vicinity"),
                    placeDetails = jsonObject.optObjectInstantiated(
                            PlaceDetails.Deserializer,
                            "placeDetails")
            )
        }
    }
}
