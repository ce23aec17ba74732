/*
 * Finds the first constant of an enum class whose IntEnum or StringEnum value equals the given
 * one, or null when none matches; each constant is cast to that interface.
 */
package technology.cariad.cat.utility.extensions

import kotlin.reflect.KClass

import technology.cariad.cat.utility.json.IntEnum
import technology.cariad.cat.utility.json.StringEnum

fun <T : Enum<T>> KClass<T>.findEnumByIntValue(intValue: Int): T? {
    return java.enumConstants?.firstOrNull {
        (it as IntEnum).value == intValue
    }
}

fun <T : Enum<T>> KClass<T>.findEnumByStringValue(stringValue: String): T? {
    return java.enumConstants?.firstOrNull {
        (it as StringEnum).value == stringValue
    }
}

/**
 * The same lookups for a class known only at run time, as the JSON enum decoders hold it.
 */
inline fun <reified T : Enum<T>> findEnumByIntValue(intValue: Int): T? =
    T::class.findEnumByIntValue(intValue)

inline fun <reified T : Enum<T>> String.findEnumByStringValue(): T? =
    T::class.findEnumByStringValue(this)

@JvmName("findEnumByIntValueOf")
fun findEnumByIntValue(kClass: KClass<*>, intValue: Int): Enum<*>? =
    kClass.java.enumConstants?.firstOrNull { (it as IntEnum).value == intValue } as Enum<*>?

@JvmName("findEnumByStringValueOf")
fun findEnumByStringValue(kClass: KClass<*>, stringValue: String): Enum<*>? =
    kClass.java.enumConstants?.firstOrNull { (it as StringEnum).value == stringValue } as Enum<*>?
