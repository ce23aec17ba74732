/*
 * Describes an alert area as a zone type plus one zone, which is either an Ellipse or a Rectangle.
 * There are two JSON forms. The secondary constructor and jsonObject use a string zoneType with
 * the zone under its own key, while serialize and fromJson pair with each other for the
 * JSONSerializable form.
 */
package technology.cariad.cat.mbb.alerts

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

data class Area(
    val zoneType: ZoneType,
    val zone: Zone,
) : JSONSerializable {
    /**
     * ellipse is optional and checked first, so JSON carrying both keys yields an Ellipse.
     * Otherwise rectangle is read with the required get variant.
     */
    constructor(jsonObject: JSONObject) : this(
        zoneType = jsonObject.decodeStringEnum<ZoneType>("zoneType"),
        zone = jsonObject.optObjectInstance(
            key = "ellipse",
            instantiate = { Ellipse(it) },
        ) ?: jsonObject.getObjectInstance(
            key = "rectangle",
            instantiate = { Rectangle(it) },
        ),
    )

    override fun serialize(): JSONObject = JSONObject()
        .putSerializable(zoneType, "zoneType")
        .putSerializable(
            zone,
            key = if (zone is Ellipse) "ellipse" else "rectangle",
        )

    val ellipse: Ellipse?
        get() = zone.takeIf { it is Ellipse } as? Ellipse

    val rectangle: Rectangle?
        get() = zone.takeIf { it is Rectangle } as? Rectangle

    /**
     * The zone's coordinate JSON is written under the key from zone.name, and zoneType is written
     * as its plain string value.
     */
    val jsonObject: JSONObject
        get() = JSONObject()
            .putString(zoneType.value, "zoneType")
            .putObject(
                jsonObject = zone.toCoordinateJson(),
                key = zone.name,
            )

    companion object: JSONInstantiator<Area> {
        override fun fromJson(jsonObject: JSONObject): Area =
            Area(
                zoneType = jsonObject.requireInstance("zoneType") {
                    // zoneType may be a plain string matched against the enum's string values, or
                    // a JSON object decoded by decodeStringEnum. An unknown string, or a value of
                    // any other type, throws JSONException.
                    if (it is String) {
                        ZoneType::class.findEnumByStringValue(it) ?: throw JSONException("zoneType invalid")
                    } else if (it !is JSONObject) {
                        throw JSONException("zoneType invalid")
                    } else {
                        (decodeStringEnum(ZoneType::class, it) as ZoneType)
                    }
                },
                zone = jsonObject.optObjectInstantiated(Ellipse, "ellipse")
                    ?: jsonObject.getObjectInstantiated(Rectangle, "rectangle"),
            )
    }
}
