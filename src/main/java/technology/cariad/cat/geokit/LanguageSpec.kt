/*
 * Holds a two-letter language and country code pair and renders it as comma or hyphen strings.
 * Either code is filled from the default Locale at construction when the given value is null or
 * not exactly two characters long. The resolved codes are what equality, hashing and JSON
 * serialization use.
 */
package technology.cariad.cat.geokit

import java.util.Locale
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class LanguageSpec(
    languageCode: String?,
    countryCode: String?,
): JSONSerializable {
    /**
     * Deserializer for a [LanguageSpec]
     */
    companion object Deserializer : JSONInstantiator<LanguageSpec> {
        override fun fromJson(jsonObject: JSONObject): LanguageSpec {
            return LanguageSpec(
                jsonObject.getStringPath("languageCode"),
                jsonObject.getStringPath("countryCode")
            )
        }
    }

    /**
     * Only the length is checked, not the letters. "de" is kept as given, while "deu" or null
     * becomes Locale.getDefault().language as read at construction time.
     */
    val languageCode: String = if ((languageCode?.length ?: 0) == 2) {
        languageCode!!
    } else Locale.getDefault().language


    val countryCode: String = if ((countryCode?.length ?: 0) == 2) {
        countryCode!!
    } else Locale.getDefault().country


    /**
     * Generate a comma-separated language and country code combination.
     *
     * @return  E.g., en,US
     */
    fun toCommaString(): String {
        return languageCode + "," + countryCode
    }


    /**
     * Generate a hyphenated language and country code combination. This is e.g., the HTTP Accept-Language
     * tag.
     *
     * @return  E.g., en-US
     */
    fun toHyphenatedTag(): String {
        return languageCode + "-" + countryCode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageSpec) return false

        if (languageCode != other.languageCode) return false
        if (countryCode != other.countryCode) return false

        return true
    }

    override fun hashCode(): Int {
        return languageCode.hashCode() * 31 + countryCode.hashCode()
    }

    /**
     * Writes the resolved codes, not the original arguments, so fromJson of this output yields an
     * equal LanguageSpec. Note that putString takes the value first and the key second.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(languageCode, "languageCode")
            .putString(countryCode, "countryCode")
    }

    override fun toString(): String {
        return "LanguageSpec(languageCode='$languageCode', countryCode='$countryCode')"
    }

}
