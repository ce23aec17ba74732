/*
 * Lets enum constants carry a raw Int and serialize it as a JSON object with that Int under
 * "value", the shape decodeIntEnum reads back.
 */
package technology.cariad.cat.utility.json

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putInteger

/**
 * An enumerated type that can be initialized by, and serialized as, an Int.
 */
public interface IntEnum:
    JSONSerializable {

    /**
     * The enumerated value's raw Int.
     */
    public val value: Int

    public override fun serialize(): JSONObject =
        JSONObject().putInteger(this.value, "value")
}
