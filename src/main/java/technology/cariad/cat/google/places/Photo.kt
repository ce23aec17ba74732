/*
 * Holds a Places photo reference with its pixel size and HTML attributions, and converts it to and
 * from JSON. Two JSON shapes are read: the internal constructor takes the API's snake_case fields,
 * while serialize and Deserializer.fromJson use this class's own camelCase keys and pair with each
 * other.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class Photo(
    val reference: String,
    val width: Int,
    val height: Int,
    val htmlAttributions: List<String>
): JSONSerializable {

    /**
     * Each put helper takes the value first and the key second.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(
                reference,
                "reference"
            )
            .putInteger(
                width,
                "width"
            )
            .putInteger(
                height,
                "height"
            )
            .putCollection(
                htmlAttributions,
                "htmlAttributions"
            )
    }

    /**
     * Reads the keys written by serialize, so it expects reference and htmlAttributions, not the
     * API's photo_reference and html_attributions.
     */
    companion object Deserializer : JSONInstantiator<Photo> {
        override fun fromJson(json: JSONObject): Photo {
            return Photo(
                json.getStringPath(
                    "reference"
                ),
                json.getIntPath(
                    "width"
                ),
                json.getIntPath(
                    "height"
                ),
                json.decodeJsonArrayList(
                    "htmlAttributions"
                ).filterNotNull()
            )
        }
    }

    /**
     * Used for photo objects from Places responses: photo_reference maps to reference and
     * html_attributions to htmlAttributions.
     */
    internal constructor(
        json: JSONObject
    ): this(
        reference = json.getStringPath("photo_reference"),
        width = json.getIntPath("width"),
        height = json.getIntPath("height"),
        htmlAttributions = json.decodeJsonArrayList("html_attributions"
        ).filterNotNull()
    )
}
