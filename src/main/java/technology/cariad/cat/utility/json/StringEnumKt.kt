/*
 * Decodes a String-backed enum from a JSON object by matching the stored "value" against the raw
 * String of each constant of the given class.
 */
package technology.cariad.cat.utility.json

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getStringPath
import kotlin.reflect.KClass

/**
 * Returns the constant of [kClass] whose raw String matches the one stored under "value".
 */
public fun decodeStringEnum(kClass: KClass<*>, serialized: JSONObject): Enum<*> {
    val value = serialized.getStringPath("value")

    // An unmatched string throws a JSONException naming it and the enum's simple class name, so
    // callers only get a constant back and must cast the Enum<*> to the concrete type.
    return findEnumByStringValue(kClass, value) ?: throw JSONException(
        "Invalid String value $value found for ${kClass.java.simpleName}."
    )
}

/**
 * The typed form for the serialized enum object itself: serialized.decodeStringEnum<T>().
 */
inline fun <reified T : Enum<T>> JSONObject.decodeStringEnum(): T =
    decodeStringEnum(T::class, this) as T
