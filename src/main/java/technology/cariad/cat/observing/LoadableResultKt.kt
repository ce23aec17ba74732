/*
 * These functions decode a LoadableResult from a nested JSONObject found under a key path, and
 * encode one back into it. The value-first decoders return null when the object under "value" is
 * missing. The loadedAt-first decoders return null only when the timestamp is missing, so their
 * wrapped value may be null. Every decoder prefers an Instant under "loadedAt" and falls back to
 * epoch milliseconds under "date". Encoding writes only "loadedAt" and omits the whole entry when
 * the result is null.
 */
package technology.cariad.cat.observing

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optInstant
import technology.cariad.cat.utility.extensions.optLong
import technology.cariad.cat.utility.extensions.optObject
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putInstant
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Decodes a [LoadableResult] from the value found in [key], with [additionalKeys]
 *
 * [instantiate] is used to create the object stored under "value". Returns null if that
 * object or its timestamp is missing.
 */
fun <T> JSONObject.decodeLoadableResult(
    key: String,
    additionalKeys: Array<String> = arrayOf(),
    instantiate: ((JSONObject) -> T)
): LoadableResult<T>? {
    // If there is no object at key and additionalKeys, decoding ends with null before the value or
    // the timestamp is read.
    val value: JSONObject = this.optObject(key, *additionalKeys) ?: return null
    // Falls back to the "date" key when "loadedAt" is missing
    return (value.optObjectInstance(
        key = "value",
        instantiate = instantiate
    )?.let { obj ->
        value.optInstant("loadedAt")?.let {
            // loadedAt takes priority when present, and this return leaves the whole function, not
            // just the lambda.
            return LoadableResult(obj, it)
        }
        // This is reached only without loadedAt; when neither timestamp key is present the result
        // is null, even though the value was decoded.
        return value.decodeDate("date")?.let {
            return LoadableResult(obj, it.toInstant())
        }
    })
}

/**
 * Decodes a [LoadableResult] from the value found in [key], with [additionalKeys], where the raw value
 * wrapped by the [LoadableResult] is a [JSONSerializable], with the addition that instantiation is
 * to be performed using the [JSONInstantiator] [instantiator].
 */
fun <T> JSONObject.decodeLoadableResultWithInstantiator(
    instantiator: JSONInstantiator<T>,
    key: String,
    vararg additionalKeys: String
): LoadableResult<T>? {
    // This follows the same order as decodeLoadableResult, but the object under "value" is built
    // through instantiator, and a null from optObjectInstantiated makes the whole call return
    // null.
    val value: JSONObject = this.optObject(key, *additionalKeys) ?: return null
    // Falls back to the "date" key when "loadedAt" is missing
    return value.optObjectInstantiated(instantiator, "value")?.let { obj ->
        value.optInstant("loadedAt")?.let {
            return LoadableResult(obj, it)
        }
        return value.decodeDate("date")?.let {
            return LoadableResult(obj, it.toInstant())
        }
    }
}

/**
 * Decodes a [LoadableResult] from the value found in [key], with [additionalKeys]
 *
 * [instantiate] is used to create the object stored under "value". Only a missing timestamp
 * makes this return null; the wrapped value itself may be null.
 */
fun <T> JSONObject.decodeLoadableResultLoadedAtFirst(
    key: String,
    additionalKeys: Array<String> = arrayOf(),
    instantiate: ((JSONObject) -> T)
): LoadableResult<T?>? {
    // Here the timestamp decides the outcome: the value is decoded only after loadedAt or date is
    // found, and a null value still produces a LoadableResult.
    val value: JSONObject = this.optObject(key, *additionalKeys) ?: return null
    // Falls back to the "date" key when "loadedAt" is missing
    value.optInstant("loadedAt")?.let {
        return LoadableResult(
            value = value.optObjectInstance(
                key = "value",
                instantiate = instantiate
            ),
            loadedAt = it
        )
    }
    // This fallback reads date as epoch milliseconds through decodeDate, and the value is decoded
    // exactly as in the loadedAt branch.
    return value.decodeDate("date")?.let {
        LoadableResult(
            value = value.optObjectInstance(
                key = "value",
                instantiate = instantiate
            ),
            loadedAt = it.toInstant()
        )
    }
}

/**
 * Decodes a [LoadableResult] from the value found in [key], with [additionalKeys], where the raw value
 * is a [JSONSerializable], and instantiation is to be performed using the
 * provided [JSONInstantiator]
 */
fun <T> JSONObject.decodeLoadableResultLoadedAtFirstWithInstantiator(
    instantiator: JSONInstantiator<T>,
    key: String,
    vararg additionalKeys: String
): LoadableResult<T?>? {
    // This mirrors decodeLoadableResultLoadedAtFirst but creates the value with instantiator, so
    // the value may be null and only a missing timestamp returns null.
    val value: JSONObject = this.optObject(key, *additionalKeys) ?: return null
    // Falls back to the "date" key when "loadedAt" is missing
    value.optInstant("loadedAt")?.let {
        return LoadableResult(
            value = value.optObjectInstantiated(instantiator, "value"),
            loadedAt = it
        )
    }
    return value.decodeDate("date")?.let {
        LoadableResult(
            value = value.optObjectInstantiated(instantiator, "value"),
            loadedAt = it.toInstant()
        )
    }
}

/**
 * The field is read as a Long and treated as milliseconds since the epoch, as Date(long) defines
 * it, so 1500 becomes an instant 1.5 seconds after the epoch. A missing long gives null.
 */
private fun JSONObject.decodeDate(
    key: String,
    vararg additionalKeys: String
): Date? = optLong(key, *additionalKeys)?.let { time ->
    Date(time)
}

/**
 * Encodes a [LoadableResult] with the specified [key] (and [additionalKeys])
 */
fun JSONObject.encodeLoadableResult(
    loadableResult: LoadableResult<*>?,
    key: String,
    vararg additionalKeys: String
): JSONObject = putObjectOmitNull(
    key = key,
    additionalKeys = additionalKeys,
    jsonObject = loadableResult?.let {
        // it.value must be a JSONSerializable or null, or the cast throws ClassCastException. The
        // timestamp is always written under loadedAt and never under date, so the decoders reach
        // their date fallback only for data that was not produced here.
        JSONObject().putSerializableOmitNull(
            key = "value",
            serializable = it.value as JSONSerializable?
        ).putInstant(it.loadedAt, "loadedAt")
    }
)
