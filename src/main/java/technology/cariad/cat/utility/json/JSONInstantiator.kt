package technology.cariad.cat.utility.json

import org.json.JSONObject

/**
 * A type that can instantiate objects from JSON data.
 */
public interface JSONInstantiator<T> {

    /**
     * Creates a domain object from JSON data.
     *
     * @param jsonObject The JSON data object.
     */
    public fun fromJson(jsonObject: JSONObject): T
}
