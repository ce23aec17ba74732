/*
 * Models the user's profile claims and reads them from two JSON layouts. The public constructor
 * reads snake_case server keys such as family_name and email_verified. fromJson reads the
 * camelCase keys that serialize writes, so serialize and fromJson round-trip with each other but
 * not with the public constructor. sub is the only non-null field; every other field may be null.
 */
package technology.cariad.cat.idk.userinfo

import java.time.LocalDate
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.booleanOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optLocalDate
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putLocalDate
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.extensions.stringOrNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Data class for representing the user information field.
 */
data class UserInfo internal constructor(
    val sub: String,
    val email: String?,
    val isEmailVerified: Boolean?,
    val name: String?,
    val familyName: String?,
    val givenName: String?,
    val middleName: String?,
    val gender: String?,
    val locale: String?,
    val nickname: String?,
    val birthDate: LocalDate?,
): JSONSerializable {

    /**
     * Parses the server's key names. For {"sub":"a","family_name":"B"} it yields familyName "B",
     * but serialize output passed here would lose familyName, because that output stores it under
     * "familyName".
     */
    constructor(jsonObject: JSONObject): this(
        sub = jsonObject.getStringPath("sub"),
        email = jsonObject.stringOrNull("email"),
        isEmailVerified = jsonObject.booleanOrNull("email_verified"),
        name = jsonObject.stringOrNull("name"),
        familyName = jsonObject.stringOrNull("family_name"),
        givenName = jsonObject.stringOrNull("given_name"),
        middleName = jsonObject.stringOrNull("middle_name"),
        gender = jsonObject.stringOrNull("gender"),
        locale = jsonObject.stringOrNull("locale"),
        nickname = jsonObject.stringOrNull("nickname"),
        birthDate = jsonObject.optLocalDate(key = "birthdate"),
    )

    internal companion object : JSONInstantiator<UserInfo> {
        // Reads the keys that serialize writes; birthdate is the only optional key spelled the
        // same way in both layouts.
        override fun fromJson(jsonObject: JSONObject) = UserInfo(
            sub = jsonObject.getStringPath("sub"),
            email = jsonObject.stringOrNull("email"),
            isEmailVerified = jsonObject.booleanOrNull("isEmailVerified"),
            name = jsonObject.stringOrNull("name") ,
            familyName = jsonObject.stringOrNull("familyName"),
            givenName = jsonObject.stringOrNull("givenName"),
            middleName = jsonObject.stringOrNull("middleName"),
            gender = jsonObject.stringOrNull("gender"),
            locale = jsonObject.stringOrNull("locale"),
            nickname = jsonObject.stringOrNull("nickname"),
            birthDate = jsonObject.optLocalDate(key = "birthdate")
        )
    }

    /**
     * sub is always written, while null string and boolean fields are left out instead of being
     * stored as JSON null.
     */
    override fun serialize() = JSONObject()
        .putString(sub, "sub")
        .putStringOmitNull(email, "email")
        .putBooleanOmitNull(isEmailVerified, "isEmailVerified")
        .putStringOmitNull(name, "name")
        .putStringOmitNull(familyName, "familyName")
        .putStringOmitNull(givenName, "givenName")
        .putStringOmitNull(middleName, "middleName")
        .putStringOmitNull(gender, "gender")
        .putStringOmitNull(locale, "locale")
        .putStringOmitNull(nickname, "nickname")
        .putLocalDate(birthDate, key = "birthdate")
}
