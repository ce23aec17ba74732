/*
 * Reads and writes LoadableResult values inside a JSONObject, each stored under its own
 * persistenceKey. The getters look up a nested object with optJSONObject and pass it to a
 * LoadableResult.fromJson variant, some with a delegate that rebuilds the value. The put functions
 * write lastUpdated and, for enum, list and serializable results, the value as well, through the
 * OmitNull helpers keyed by persistenceKey and a field name. Each put returns the same JSONObject,
 * so calls can be chained.
 */
package uk.co.obtenix.mybentley.util.loadables

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putInstantOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONSerializable

@Suppress("UNCHECKED_CAST")
fun JSONObject.getLoadableResult(persistenceKey: String): LoadableResult<Any>? {
    // optJSONObject yields null when the key is missing or does not hold an object, so absent data
    // gives a null result instead of throwing.
    return optJSONObject(persistenceKey)?.let { json ->
        // Only the timestamp is restored (see putLastUpdated); the value is Unit.
        LoadableResult.fromJsonMetadata(
            json
        ) as LoadableResult<Any>?
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> JSONObject.getLoadableResultWithDelegate(persistenceKey: String, deserializationDelegate: (JSONObject) -> T) : LoadableResult<T>? {
    return optJSONObject(persistenceKey)?.let { json ->
        LoadableResult.fromJsonObject(
            json,
            deserializationDelegate
        ) as LoadableResult<T>?
    }
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.getLoadableResultListWithDelegate(persistenceKey: String, deserializationDelegate: (JSONObject) -> Any) : LoadableResult<List<Any>>? {
    // The as? cast turns an unexpected result type into null. Because of type erasure, it cannot
    // check the list's element types.
    return optJSONObject(persistenceKey)?.let { json ->
        (LoadableResult.fromJsonArray(json) { array ->
            // Each element written by putListLoadableResult is an object handed to the delegate.
            (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.let(deserializationDelegate) }
        } as? LoadableResult<List<Any>>)
    }
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.getLoadableResultSerializableWithDelegate(persistenceKey: String, deserializationDelegate: (JSONObject) -> Any) : LoadableResult<Any>? {
    return optJSONObject(persistenceKey)?.let { json ->
        LoadableResult.fromJsonObject(
            json,
            deserializationDelegate
        ) as LoadableResult<Any>?
    }
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.putLastUpdated(loadableResult: LoadableResult<Any>?, persistenceKey: String) : JSONObject {
    // Only the timestamp is written here; the value itself is not stored. A null loadableResult
    // passes null to the helper.
    putInstantOmitNull(
        instant = loadableResult?.lastUpdated,
        persistenceKey,
        "lastUpdated"
    )
    return this
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.putEnumLoadableResult(loadableResult: LoadableResult<Enum<*>>?, persistenceKey: String) : JSONObject {
    putInstantOmitNull(
        instant = loadableResult?.lastUpdated,
        persistenceKey,
        "lastUpdated"
    )
    // Enums are stored by name, not by ordinal, so renaming a constant leaves older stored values
    // without a matching name.
    putStringOmitNull(
        loadableResult?.value?.name,
        persistenceKey,
        "value"
    )
    return this
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.putListLoadableResult(loadableResult: LoadableResult<out List<Any>>?, persistenceKey: String) : JSONObject {
    putInstantOmitNull(
        instant = loadableResult?.lastUpdated,
        persistenceKey,
        "lastUpdated"
    )
    putCollectionOmitNull(
        collection = loadableResult?.value,
        persistenceKey,
        "value"
    )
    return this
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.putSerializableLoadableResult(loadableResult: LoadableResult<JSONSerializable>?, persistenceKey: String) : JSONObject {
    putInstantOmitNull(
        instant = loadableResult?.lastUpdated,
        persistenceKey,
        "lastUpdated"
    )
    putSerializableOmitNull(
        loadableResult?.value,
        persistenceKey,
        "value"
    )
    return this
}

@Suppress("UNCHECKED_CAST")
fun <T> JSONObject.getLoadableResultWithTransform(
    persistenceKey: String,
    deserializationDelegate: (JSONObject) -> T
) : LoadableResult<T>? {
    // Unlike the other getters, the result type follows the delegate's T, so the caller needs no
    // cast.
    return optJSONObject(persistenceKey)?.let { json ->
        LoadableResult.fromJsonObject(
            json,
            deserializationDelegate
        ) as LoadableResult<T>?
    }
}
