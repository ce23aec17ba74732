/*
 * Decodes an Int-backed enum from a JSON object by finding the constant of the given class whose
 * raw Int equals the stored "value".
 */
package technology.cariad.cat.utility.json

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.getIntPath
import kotlin.reflect.KClass

/**
 * Returns the constant of [kClass] whose raw Int matches the one stored under "value".
 */
public fun decodeIntEnum(kClass: KClass<*>, serialized: JSONObject): Enum<*> {
    val value = serialized.getIntPath("value")

    // When no constant matches, for example a stored 7 that no constant carries, this throws a
    // JSONException naming the value and the enum's simple class name.
    return findEnumByIntValue(kClass, value) ?: throw JSONException(
        "Invalid Int value $value found for ${kClass.java.simpleName}."
    )
}

/**
 * The typed form for the serialized enum object itself: serialized.decodeIntEnum<T>().
 */
inline fun <reified T : Enum<T>> JSONObject.decodeIntEnum(): T =
    decodeIntEnum(T::class, this) as T
