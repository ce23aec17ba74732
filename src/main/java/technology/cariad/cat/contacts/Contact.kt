/*
 * Holds one contact read from the device. Its id, lookup key and starred flag are fixed at
 * creation, while names, lists, photo, company and birthday stay null until matching data rows
 * fill them. Equality and hashing are written by hand so the thumbnail byte array counts by
 * content rather than by reference. Both use the same fields in the same order, so equal contacts
 * get equal hash codes.
 */
package technology.cariad.cat.contacts

import java.time.LocalDate

class Contact(
    val contactId: Long,
    val lookupKey: String,
    val starred: Boolean,
    var name: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var addresses: MutableList<Address>? = null,
    var phoneNumbers: MutableList<Phone>? = null,
    var emailAddresses: MutableList<Email>? = null,
    var thumbnailPhotoData: ByteArray? = null,
    var displayPhotoFileId: Long? = null,
    var websites: MutableList<Website>? = null,
    var company: String? = null,
    var birthday: LocalDate? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Contact

        if (contactId != other.contactId) return false
        if (lookupKey != other.lookupKey) return false
        if (starred != other.starred) return false
        if (name != other.name) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        // Lists compare element by element. Because they are mutable, changing one after a Contact
        // goes into a hashed set or map changes its hash there.
        if (addresses != other.addresses) return false
        if (phoneNumbers != other.phoneNumbers) return false
        if (emailAddresses != other.emailAddresses) return false
        // != on a ByteArray only matches the same instance, so the bytes are compared with
        // contentEquals. Null on both sides counts as equal; null on one side does not.
        if (thumbnailPhotoData != null) {
            if (other.thumbnailPhotoData == null) return false
            if (!thumbnailPhotoData.contentEquals(other.thumbnailPhotoData)) return false
        } else if (other.thumbnailPhotoData != null) return false
        if (displayPhotoFileId != other.displayPhotoFileId) return false
        if (websites != other.websites) return false
        if (company != other.company) return false
        if (birthday != other.birthday) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contactId.hashCode()
        result = 31 * result + lookupKey.hashCode()
        result = 31 * result + starred.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (addresses?.hashCode() ?: 0)
        result = 31 * result + (phoneNumbers?.hashCode() ?: 0)
        result = 31 * result + (emailAddresses?.hashCode() ?: 0)
        // contentHashCode matches the contentEquals check above, so separate arrays with equal
        // bytes give the same hash.
        result = 31 * result + (thumbnailPhotoData?.contentHashCode() ?: 0)
        result = 31 * result + (displayPhotoFileId?.hashCode() ?: 0)
        result = 31 * result + (websites?.hashCode() ?: 0)
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (birthday?.hashCode() ?: 0)
        return result
    }

    /**
     * Photo bytes are printed value by value, so a large thumbnail makes this string long.
     */
    override fun toString(): String {
        return "Contact(" +
            "id=$contactId, " +
            "lookupKey=$lookupKey, " +
            "starred=$starred, " +
            "name=$name, " +
            "firstName=$firstName, " +
            "lastName=$lastName, " +
            "addresses=$addresses, " +
            "phoneNumbers=$phoneNumbers, " +
            "emailAddresses=$emailAddresses, " +
            "thumbnailPhotoData=${thumbnailPhotoData?.contentToString()}, " +
            "displayPhotoFileId=$displayPhotoFileId, " +
            "websites=$websites, " +
            "company=$company, " +
            "birthday=$birthday)"
    }
}
