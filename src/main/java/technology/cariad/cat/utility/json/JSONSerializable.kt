package technology.cariad.cat.utility.json

import org.json.JSONObject

/**
 * A type that can be serialized to JSON.
 */
public interface JSONSerializable {

    /**
     * Returns a serialized JSON object.
     */
    public fun serialize(): JSONObject
}
