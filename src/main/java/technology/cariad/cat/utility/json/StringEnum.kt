/*
 * Lets enum constants carry a raw String and serialize it as a JSON object with that String under
 * "value", the shape decodeStringEnum reads back.
 */
package technology.cariad.cat.utility.json

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putString

/**
 * An enumerated type that can be initialized by, and serialized as, a String.
 */
public interface StringEnum:
    JSONSerializable {

    /**
     * The enumerated value's raw String.
     */
    public val value: String

    public override fun serialize(): JSONObject =
        JSONObject().putString(this.value, "value")
}
