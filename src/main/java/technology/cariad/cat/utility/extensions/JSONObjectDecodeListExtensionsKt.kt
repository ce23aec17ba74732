/*
 * Turns a JSON array found along a key path into a Kotlin list. Elements are converted with a
 * caller lambda, a JSONInstantiator, or the fixed int and string converters. The required variants
 * go through getArrayPath. The OrNull variants go through optArray and use ?., so a null lookup
 * skips the conversion and returns null.
 */
package technology.cariad.cat.utility.extensions

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator

/**
 * The converter is applied through mapOrNulls. additionalKeys arrives as an array and is spread
 * back into the vararg of optArray.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> JSONObject.decodeListWith(key: String, additionalKeys: Array<out String>, convert: (Any) -> T): List<T>?{
    return this.optArray(key, *additionalKeys)?.mapOrNulls(convert) as List<T>?
}

/**
 * Get the list of children at the specified key.
 * If there are missing keys along the way, an exception will be thrown.
 */
@Throws(JSONException::class)
internal fun JSONObject.decodeStringList(key: String, vararg additionalKeys: String): List<Int> {
    // Elements are converted with toIntList, so the result is a List<Int>.
    @Suppress("UNCHECKED_CAST")
    return getArrayPath(key, *additionalKeys).toIntList() as List<Int>
}

@Suppress("UNCHECKED_CAST")
fun <T> JSONObject.decodeListInstantiated(key: String, vararg additionalKeys: String, instantiate: (JSONObject) -> T): List<T> {
    // Each element is passed to instantiate through toObjectList.
    return getArrayPath(key, *additionalKeys).toObjectList(instantiate) as List<T>
}
/**
 * Get the instantiated list of children at the specified key.
 * If there are missing keys along the way, an exception will be thrown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> JSONObject.decodeListWithInstantiator(instantiator: JSONInstantiator<T>, key: String, vararg additionalKeys: String): List<T> {
    return getArrayPath(key, *additionalKeys).toInstanceList(instantiator) as List<T>
}

@Suppress("UNCHECKED_CAST")
fun <T> JSONObject.decodeListInstantiatedOrNull(key: String, vararg additionalKeys: String, instantiate: (JSONObject) -> T): List<T>? {
    return this.optArray(key, *additionalKeys)?.toObjectList(instantiate) as List<T>?
}

@Suppress("UNCHECKED_CAST")
internal fun <T> JSONObject.decodeListWithInstantiatorOrNull(instantiator: JSONInstantiator<T>, key: String, vararg additionalKeys: String): List<T>? {
    return this.optArray(key, *additionalKeys)?.toInstanceList(instantiator) as List<T>?
}

/**
 * Get the list of children at the specified key.
 * If there are missing keys along the way, an exception will be thrown.
 */
internal fun JSONObject.decodeJsonArrayList(key: String, vararg additionalKeys: String): List<String?> {
    // Elements come back as String?, so callers must handle null entries.
    return getArrayPath(key, *additionalKeys).toStringList()
}

/**
 * Get the list of children at the specified key.
 * If there are missing keys along the way, returns null.
 */
internal fun JSONObject.decodeJsonArrayListOrNull(key: String, vararg additionalKeys: String):List<String?>?{
    return optArray(key, *additionalKeys)?.toStringList()
}
