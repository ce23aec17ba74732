/*
 * Models a contact for an imported destination as eight optional fields that are read from and
 * written to org.json objects. There are two ways to parse one. The JSONObject constructor builds
 * phone entries with PhoneData's JSON constructor, while the companion fromJson uses the PhoneData
 * and MessageData instantiators. serialize writes a field only when it is non-null, so an absent
 * key and a null value mean the same thing in both directions. equals and hashCode cover all eight
 * fields, so contacts compare and hash by value.
 */
package technology.cariad.cat.mbb.destinationimport

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class POIContact(
    val firstName: String?,
    val firstNamePhonetics: String?,
    val lastName: String?,
    val lastNamePhonetics: String?,
    val organisationName: String?,
    val position: String?,
    val phoneData: List<PhoneData>?,
    val messageData: MessageData?
) : JSONSerializable {

    /**
     * Absent keys become null fields. The decoded phone list is copied into a new List through
     * asIterable().toList() and stays null when the key is missing. Phone entries built here take
     * their mask from "phoneType", while fromJson's entries take it from "phoneTypeMask".
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optStringOrNull(keyFirstName),
        jsonObject.optStringOrNull(keyFirstNamePhonetics),
        jsonObject.optStringOrNull(keyLastName),
        jsonObject.optStringOrNull(keyLastNamePhonetics),
        jsonObject.optStringOrNull(keyOrganisationName),
        jsonObject.optStringOrNull(keyPosition),
        jsonObject.decodeListInstantiatedOrNull(keyPhoneData) { PhoneData(it) }?.asIterable()
            ?.toList(),
        jsonObject.optObjectInstance(keyMessageData) { MessageData(it) }
    )

    /**
     * Value equality over every field. phoneData is compared as a list, so both the order of its
     * elements and each PhoneData's own equals affect the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is POIContact) return false

        if (firstName != other.firstName) return false
        if (firstNamePhonetics != other.firstNamePhonetics) return false
        if (lastName != other.lastName) return false
        if (lastNamePhonetics != other.lastNamePhonetics) return false
        if (organisationName != other.organisationName) return false
        if (position != other.position) return false
        if (phoneData != other.phoneData) return false
        if (messageData != other.messageData) return false

        return true
    }

    /**
     * Folds each field's hash into the result with the multiplier 31 and counts null as 0. It uses
     * the same fields in the same order as equals, so equal contacts get equal hashes.
     */
    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (firstNamePhonetics?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (lastNamePhonetics?.hashCode() ?: 0)
        result = 31 * result + (organisationName?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (phoneData?.hashCode() ?: 0)
        result = 31 * result + (messageData?.hashCode() ?: 0)
        return result
    }

    /**
     * Each value is written under its companion key constant, and a null field leaves no key at
     * all. The output therefore uses the keys that fromJson reads back.
     */
    override fun serialize(): JSONObject =
        JSONObject().putStringOmitNull(firstName, keyFirstName)
            .putStringOmitNull(firstNamePhonetics, keyFirstNamePhonetics)
            .putStringOmitNull(lastName, keyLastName)
            .putStringOmitNull(lastNamePhonetics, keyLastNamePhonetics)
            .putStringOmitNull(organisationName, keyOrganisationName)
            .putStringOmitNull(position, keyPosition)
            .putCollectionOmitNull(phoneData, keyPhoneData)
            .putSerializableOmitNull(messageData, keyMessageData)

    override fun toString() = "POIContact(" +
        "firstName=$firstName, " +
        "firstNamePhonetics=$firstNamePhonetics, " +
        "lastName=$lastName, " +
        "lastNamePhonetics=$lastNamePhonetics, " +
        "organisationName=$organisationName, " +
        "position=$position, " +
        "phoneData=$phoneData, " +
        "messageData=$messageData)"

    /**
     * Acting as a JSONInstantiator lets other decoders take POIContact itself as the instantiator
     * argument. The key constants below are shared by both parse paths and by serialize.
     */
    companion object : JSONInstantiator<POIContact> {

        const val keyFirstName = "firstName"
        const val keyFirstNamePhonetics = "firstNamePhonetics"
        const val keyLastName = "lastName"
        const val keyLastNamePhonetics = "lastNamePhonetics"
        const val keyOrganisationName = "organisationName"
        const val keyPosition = "position"
        const val keyPhoneData = "phoneData"
        const val keyMessageData = "messageData"

        /**
         * Maps the same keys as the JSONObject constructor, but decodes nested values through the
         * PhoneData and MessageData companion instantiators. PhoneData's instantiator reads
         * "phoneTypeMask", the key that PhoneData.serialize writes.
         */
        override fun fromJson(jsonObject: JSONObject) = POIContact(
            jsonObject.optStringOrNull(keyFirstName),
            jsonObject.optStringOrNull(keyFirstNamePhonetics),
            jsonObject.optStringOrNull(keyLastName),
            jsonObject.optStringOrNull(keyLastNamePhonetics),
            jsonObject.optStringOrNull(keyOrganisationName),
            jsonObject.optStringOrNull(keyPosition),
            jsonObject.decodeListWithInstantiatorOrNull(PhoneData, keyPhoneData)
                ?.asIterable()?.toList(),
            jsonObject.optObjectInstantiated(MessageData, keyMessageData)
        )
    }
}
