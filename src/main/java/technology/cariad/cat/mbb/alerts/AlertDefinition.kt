/*
 * Base for alert definitions serialized to JSON. The default `toJson` writes only `id` under the
 * key `"id"`.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONSerializable

abstract class AlertDefinition: JSONSerializable {

    abstract val id: String?

    open fun toJson(): JSONObject {
        return JSONObject().putStringOmitNull(this.id, "id")
    }
}
