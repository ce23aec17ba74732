/*
 * The channel through which the user prefers to be contacted, as stored in the personal data.
 * It is read and written by its raw string value.
 */
package technology.cariad.cat.idk.personalData

import technology.cariad.cat.utility.json.StringEnum

enum class PersonalDataPreferredContactChannel(override val value: String) : StringEnum {
    EMAIL("email"),
    PHONE("phone"),
    LETTER("letter")
}
