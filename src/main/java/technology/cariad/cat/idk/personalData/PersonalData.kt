/*
 * Models a user's personal data record and converts it to and from JSON. It can be built from a
 * JSONObject in two ways, through the secondary constructor or through the companion's fromJson,
 * and serialize writes it back while leaving out every null field. Nested addresses and phone
 * numbers are read and written by their own classes. Equality and hashing cover all seven fields.
 */
package technology.cariad.cat.idk.personalData

import java.time.LocalDate
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getLocalDate
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.getStringPathOrNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putLocalDateOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class PersonalData(
    val addresses: List<PersonalDataAddress>?,
    val emailAddresses: List<String>?,
    val firstName: String?,
    val lastName: String?,
    val phoneNumbers: List<PersonalDataPhoneNumber>?,
    val preferredContactChannel: PersonalDataPreferredContactChannel?,
    val dateOfBirth: LocalDate?
) : JSONSerializable {

    /**
     * Every field may come back null. The addresses and phone-number lists pass through
     * filterNotNull, so entries that decoded to null are dropped rather than kept.
     */
    constructor(jsonObject: JSONObject) : this(
        addresses = jsonObject.decodeListInstantiatedOrNull("addresses") {
            PersonalDataAddress(it)
        }?.filterNotNull(),
        emailAddresses = jsonObject.decodeListInstantiatedOrNull("emailAddresses") {
            // Here each emailAddresses entry is expected to be a JSON object, and its email field
            // is taken as the address.
            it.getStringPath("email")
        },
        firstName = jsonObject.getStringPathOrNull("firstName"),
        lastName = jsonObject.getStringPathOrNull("lastName"),
        phoneNumbers = jsonObject.decodeListInstantiatedOrNull("phoneNumbers") {
            PersonalDataPhoneNumber(jsonObject = it)
        }?.filterNotNull(),
        preferredContactChannel = jsonObject.decodeStringEnumOrNull(
            propertyName = "preferredContactChannel"
        ),
        dateOfBirth = jsonObject.getLocalDate(name = "dateOfBirth")
    )

    /**
     * Compares field by field. Lists compare by content and order, so the same addresses in a
     * different order make two records unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalData) return false

        if (addresses != other.addresses) return false
        if (emailAddresses != other.emailAddresses) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (phoneNumbers != other.phoneNumbers) return false
        if (preferredContactChannel != other.preferredContactChannel) return false
        if (dateOfBirth != other.dateOfBirth) return false

        return true
    }

    /**
     * Folds the field hashes in declaration order, multiplying by 31 and counting null as 0. For
     * example, with only firstName set and hashing to 5, the result is 5 × 31^4 = 4,617,605.
     */
    override fun hashCode(): Int {
        var result = addresses?.hashCode() ?: 0
        result = 31 * result + (emailAddresses?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (phoneNumbers?.hashCode() ?: 0)
        result = 31 * result + (preferredContactChannel?.hashCode() ?: 0)
        result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
        return result
    }

    /**
     * Null fields are omitted instead of being written as JSON null. The keys are the same ones
     * the readers use, with dateOfBirth written through the LocalDate helper.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putCollectionOmitNull(addresses, "addresses")
            .putCollectionOmitNull(emailAddresses, "emailAddresses")
            .putStringOmitNull(firstName, "firstName")
            .putStringOmitNull(lastName, "lastName")
            .putCollectionOmitNull(phoneNumbers, "phoneNumbers")
            .putSerializableOmitNull(preferredContactChannel, "preferredContactChannel")
            .putLocalDateOmitNull(dateOfBirth, key = "dateOfBirth")

    override fun toString(): String =
        "PersonalData(" +
                "addresses=$addresses, " +
                "emailAddresses=$emailAddresses, " +
                "firstName=$firstName, " +
                "lastName=$lastName, " +
                "phoneNumbers=$phoneNumbers, " +
                "preferredContactChannel=$preferredContactChannel, " +
                "dateOfBirth=$dateOfBirth)"

    companion object : JSONInstantiator<PersonalData> {
        /**
         * Unlike the secondary constructor, this reads emailAddresses as a plain JSON array and
         * drops null entries. Addresses and phone numbers are decoded through their companion
         * instantiators instead of their JSONObject constructors.
         */
        override fun fromJson(jsonObject: JSONObject) =
            PersonalData(
                addresses = jsonObject.decodeListWithInstantiatorOrNull(PersonalDataAddress, "addresses")
                    ?.filterNotNull(),
                emailAddresses = jsonObject.decodeJsonArrayListOrNull("emailAddresses")?.filterNotNull(),
                firstName = jsonObject.getStringPathOrNull("firstName"),
                lastName = jsonObject.getStringPathOrNull("lastName"),
                phoneNumbers = jsonObject.decodeListWithInstantiatorOrNull(PersonalDataPhoneNumber, "phoneNumbers")
                    ?.filterNotNull(),
                preferredContactChannel = jsonObject.decodeStringEnumOrNull(
                    propertyName = "preferredContactChannel"
                ),
                dateOfBirth = jsonObject.getLocalDate(name = "dateOfBirth")
            )
    }
}
