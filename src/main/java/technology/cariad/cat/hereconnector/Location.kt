/*
 * Models a saved place with coordinates, an optional address, tags, free-form user data, metadata
 * and optional charging connectors, and converts it to and from two different JSON layouts. The
 * JSON constructors and toJsonObject functions share one layout. It uses keys such as
 * "coordinates", nested paths like evStation then connectors, and plain numbers for power, voltage
 * and current in fixed units. The serialize functions and the companion fromJson instantiators
 * share the other layout, with flat keys "coordinate" and "evStations" and measurements written as
 * serialized objects. Data read in one layout must be written back with its paired function,
 * because the keys and value shapes differ between the two.
 */
package technology.cariad.cat.hereconnector

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.copyMap
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.decodeObjectMapOrNull
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optIntPath
import technology.cariad.cat.utility.extensions.optNumberPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putMapOmitNull
import technology.cariad.cat.utility.extensions.putObject
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.ElectricCurrentMeasurement
import technology.cariad.cat.utility.measurement.ElectricCurrentUnit
import technology.cariad.cat.utility.measurement.ElectricPotentialDifferenceMeasurement
import technology.cariad.cat.utility.measurement.ElectricPotentialDifferenceUnit
import technology.cariad.cat.utility.measurement.PowerMeasurement
import technology.cariad.cat.utility.measurement.PowerUnit

/**
 * id is empty for locations built locally, so the blank check in toJsonObject decides whether an
 * id key is written at all.
 */
data class Location(
    override val id: String,
    val customTitle: String?,
    val coordinate: Coordinate,
    val address: Address?,
    val tags: List<Tag>,
    val userData: Map<String, Any?>?,
    val metadata: Metadata,
    val evStations: List<Connector>?
) : Here.Object {

    /**
     * Builds a location that has no id yet: id is left empty and metadata is a fresh default
     * Metadata. As a result, toJsonObject on this value omits the id key, while serialize still
     * writes "id" as an empty string.
     */
    constructor(
        customTitle: String? = null,
        coordinate: Coordinate,
        address: Address? = null,
        tags: List<Tag> = listOf(),
        userData: Map<String, Any?>? = null,
        evStations: List<Connector>? = null
    ) : this(
        id = "",
        customTitle = customTitle,
        coordinate = coordinate,
        address = address,
        tags = tags,
        userData = userData,
        metadata = Metadata(),
        evStations = evStations
    )

    /**
     * Reads the layout written by toJsonObject: id, coordinates and metadata use the get helpers,
     * and the other fields use optional readers that leave null when the key is absent. Tag and
     * connector elements that decode to null are dropped by filterNotNull, so three tags with one
     * unreadable entry yield two. Connectors come from the connectors list nested under evStation.
     */
    internal constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getStringPath("id"),
        customTitle = jsonObject.optStringPath("customTitle"),
        coordinate = jsonObject.getObjectInstance("coordinates") { Coordinate(it) },
        address = jsonObject.optObjectInstance("address") { Address(it) },
        tags = jsonObject.decodeListInstantiated("tags") { Tag(it) }.filterNotNull(),
        userData = jsonObject.decodeObjectMapOrNull("userData")?.copyMap(),
        metadata = jsonObject.getObjectInstance("metadata") { Metadata(it) },
        evStations = jsonObject.decodeListInstantiatedOrNull("evStation", "connectors") { Connector(it) }
            ?.filterNotNull()
    )

    /**
     * Writes the flat layout that the companion fromJson reads back: the coordinate goes under
     * "coordinate" rather than "coordinates", connectors go under "evStations", and nested values
     * use their own serialize. id is always written, even when empty, and null optional fields are
     * left out.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putString(id, "id")
        .putStringOmitNull(customTitle, "customTitle")
        .putSerializable(coordinate, "coordinate")
        .putSerializableOmitNull(address, "address")
        .putCollection(tags, "tags")
        .putMapOmitNull(userData, "userData")
        .putSerializable(metadata, "metadata")
        .putCollectionOmitNull(evStations, "evStations")

    /**
     * Lists every property by hand in declaration order, so a new property must also be added here
     * to appear in the output.
     */
    override fun toString(): String = "Location(" +
            "id=$id, " +
            "customTitle=$customTitle, " +
            "coordinate=$coordinate, " +
            "address=$address, " +
            "tags=$tags, " +
            "userData=$userData, " +
            "metadata=$metadata, " +
            "evStations=$evStations" +
            ")"

    // Encodes in the same layout that the JSON constructor reads.
    internal fun toJsonObject() = JSONObject()
        .putStringOmitNull(id.takeIf { it.isNotBlank() }, "id")
        .putStringOmitNull(customTitle, "customTitle")
        .putObject(coordinate.toJsonObject(), "coordinates")
        .putObjectOmitNull(address?.toJsonObject(), "address")
        .putCollection(tags.map { it.encodeToJson() }, "tags")
        .putMapOmitNull(userData, "userData")
        .putObject(metadata.toJson(), "metadata")
        .putCollectionOmitNull(evStations?.map { it.toJsonObject() }, "evStation", "connectors")

    /**
     * One charging connector of an EV station. Every field is optional, so an entry with none of
     * its keys still decodes to an all-null Connector.
     */
    data class Connector(
        val maxPowerLevel: PowerMeasurement?,
        val connectorType: String?,
        val chargingPoint: ChargingPoint?
    ) : JSONSerializable {

        // In this layout maxPowerLevel is a bare number taken as watts, so 11000 becomes an 11000
        // W measurement. The connector type is read from the nested path connectorType then name.
        internal constructor(jsonObject: JSONObject): this(
            maxPowerLevel = jsonObject
                .optNumberPath("maxPowerLevel")
                ?.let { PowerMeasurement(value = it.toDouble(), PowerUnit.WATT) },
            connectorType = jsonObject
                .optStringPath("connectorType", "name"),
            chargingPoint = jsonObject.optObjectInstance("chargingPoint") { ChargingPoint(it) }
        )

        // Reverses the JSON constructor: power is converted to watts and then truncated by toInt,
        // so 7400.9 W is written as 7400. A level held in another power unit is converted to watts
        // first, and the type goes back under connectorType then name.
        fun toJsonObject(): JSONObject = JSONObject()
            .putIntOmitNull(
                maxPowerLevel?.convertTo(PowerUnit.WATT)?.toInt(),
                "maxPowerLevel"
            )
            .putStringOmitNull(connectorType, "connectorType", "name")
            .putObjectOmitNull(chargingPoint?.toJsonObject(), "chargingPoint")

        // Flat layout for the companion fromJson: power stays a serialized measurement that
        // carries its own unit, and connectorType is a plain string key rather than a nested name.
        override fun serialize(): JSONObject = JSONObject()
            .putSerializableOmitNull(maxPowerLevel, "maxPowerLevel")
            .putStringOmitNull(connectorType, "connectorType")
            .putSerializableOmitNull(chargingPoint, "chargingPoint")

        override fun toString(): String = "Connector(" +
                "maxPowerLevel=$maxPowerLevel, " +
                "connectorType=$connectorType, " +
                "chargingPoint=$chargingPoint" +
                ")"

        // Electrical details of a connector's charging point. Its two range types hold their
        // bounds as unit-bearing measurements.
        data class ChargingPoint(
            val phases: Int?,
            val numberOfConnectors: Int?,
            val voltageRange: VoltageRange?,
            val currentRange: AmperageRange?,
            val supplyType: String?
        ) : JSONSerializable {

            /**
             * Reads ranges from bare numbers through the range types' JSON constructors, which
             * treat those numbers as volts and amperes. A missing key leaves its field null.
             */
            internal constructor(jsonObject: JSONObject): this(
                phases = jsonObject.optIntPath("phases"),
                numberOfConnectors = jsonObject.optIntPath("numberOfConnectors"),
                voltageRange = jsonObject.optObjectInstance("voltageRange") { VoltageRange(it) },
                currentRange = jsonObject.optObjectInstance("currentRange") { AmperageRange(it) },
                supplyType = jsonObject.optStringPath("supplyType")
            )

            /**
             * Writes the same keys the JSON constructor reads, and each range is reduced to whole
             * volts or amperes by its own toJsonObject.
             */
            fun toJsonObject(): JSONObject = JSONObject()
                .putIntOmitNull(phases, "phases")
                .putIntOmitNull(numberOfConnectors, "numberOfConnectors")
                .putObjectOmitNull(voltageRange?.toJsonObject(), "voltageRange")
                .putObjectOmitNull(currentRange?.toJsonObject(), "currentRange")
                .putStringOmitNull(supplyType, "supplyType")

            /**
             * Uses the same keys as toJsonObject, but the ranges go through serialize and keep
             * their measurement objects, which only the companion fromJson reads back.
             */
            override fun serialize(): JSONObject = JSONObject()
                .putIntOmitNull(phases, "phases")
                .putIntOmitNull(numberOfConnectors, "numberOfConnectors")
                .putSerializableOmitNull(voltageRange, "voltageRange")
                .putSerializableOmitNull(currentRange, "currentRange")
                .putStringOmitNull(supplyType, "supplyType")

            override fun toString(): String = "ChargingPoint(" +
                    "phases=$phases, " +
                    "numberOfConnectors=$numberOfConnectors, " +
                    "voltageRange=$voltageRange, " +
                    "currentRange=$currentRange, " +
                    "supplyType=$supplyType" +
                    ")"

            /**
             * Both bounds are required in either layout.
             */
            data class VoltageRange(
                val upper: ElectricPotentialDifferenceMeasurement,
                val lower: ElectricPotentialDifferenceMeasurement
            ) : JSONSerializable {

                /**
                 * Both "upper" and "lower" must be present as numbers and are taken as volts:
                 * {"upper": 400, "lower": 230} gives 400 V and 230 V.
                 */
                internal constructor(jsonObject: JSONObject): this(
                    upper = ElectricPotentialDifferenceMeasurement(
                        value = jsonObject.getDoublePath("upper"),
                        unit = ElectricPotentialDifferenceUnit.VOLTS
                    ),
                    lower = ElectricPotentialDifferenceMeasurement(
                        value = jsonObject.getDoublePath("lower"),
                        unit = ElectricPotentialDifferenceUnit.VOLTS
                    )
                )

                /**
                 * Converts each bound to volts before truncating to Int, so 229.6 V is written as
                 * 229, not rounded to 230.
                 */
                fun toJsonObject(): JSONObject = JSONObject()
                    .putInteger(upper.convertTo(ElectricPotentialDifferenceUnit.VOLTS).toInt(), "upper")
                    .putInteger(lower.convertTo(ElectricPotentialDifferenceUnit.VOLTS).toInt(), "lower")

                /**
                 * Keeps each bound as a serialized measurement so that the companion fromJson can
                 * read it back with its unit.
                 */
                override fun serialize(): JSONObject = JSONObject()
                    .putSerializable(upper, "upper")
                    .putSerializable(lower, "lower")

                override fun toString(): String = "VoltageRange(upper=$upper, lower=$lower)"

                companion object : JSONInstantiator<VoltageRange> {
                    /**
                     * Reads the serialize layout, where each bound is a measurement object rather
                     * than a bare number. It therefore expects the output of serialize, not of
                     * toJsonObject.
                     */
                    override fun fromJson(jsonObject: JSONObject): VoltageRange = VoltageRange(
                        jsonObject.getObjectInstance("upper") { ElectricPotentialDifferenceMeasurement.fromJson(it) },
                        jsonObject.getObjectInstance("lower") { ElectricPotentialDifferenceMeasurement.fromJson(it) }
                    )
                }
            }

            data class AmperageRange(
                val upper: ElectricCurrentMeasurement,
                val lower: ElectricCurrentMeasurement
            ) : JSONSerializable {

                /**
                 * Works like the voltage range but in amperes: {"upper": 32, "lower": 6} gives 32
                 * A and 6 A.
                 */
                internal constructor(jsonObject: JSONObject): this(
                    upper = ElectricCurrentMeasurement(
                        value = jsonObject.getDoublePath("upper"),
                        unit = ElectricCurrentUnit.AMPERES
                    ),
                    lower = ElectricCurrentMeasurement(
                        value = jsonObject.getDoublePath("lower"),
                        unit = ElectricCurrentUnit.AMPERES
                    )
                )

                /**
                 * Converts to amperes and then truncates, so 15.9 A is written as 15.
                 */
                fun toJsonObject(): JSONObject = JSONObject()
                    .putInteger(upper.convertTo(ElectricCurrentUnit.AMPERES).toInt(), "upper")
                    .putInteger(lower.convertTo(ElectricCurrentUnit.AMPERES).toInt(), "lower")

                /**
                 * Keeps each bound as a serialized measurement for the companion fromJson.
                 */
                override fun serialize(): JSONObject = JSONObject()
                    .putSerializable(upper, "upper")
                    .putSerializable(lower, "lower")

                override fun toString(): String = "AmperageRange(upper=$upper, lower=$lower)"

                companion object : JSONInstantiator<AmperageRange> {
                    /**
                     * Expects each bound as a measurement object, as serialize writes it.
                     */
                    override fun fromJson(jsonObject: JSONObject): AmperageRange = AmperageRange(
                        jsonObject.getObjectInstance("upper") { ElectricCurrentMeasurement.fromJson(it) },
                        jsonObject.getObjectInstance("lower") { ElectricCurrentMeasurement.fromJson(it) }
                    )
                }
            }

            companion object : JSONInstantiator<ChargingPoint> {

                /**
                 * Reads the serialize layout. The nested ranges are decoded through their
                 * companion instantiators, so they expect measurement objects rather than the bare
                 * numbers the JSON constructor reads.
                 */
                override fun fromJson(jsonObject: JSONObject): ChargingPoint = ChargingPoint(
                    jsonObject.optIntPath("phases"),
                    jsonObject.optIntPath("numberOfConnectors"),
                    jsonObject.optObjectInstantiated(VoltageRange, "voltageRange"),
                    jsonObject.optObjectInstantiated(AmperageRange, "currentRange"),
                    jsonObject.optStringPath("supplyType")
                )
            }
        }

        companion object : JSONInstantiator<Connector> {

            /**
             * Unlike the JSON constructor, this reads maxPowerLevel as a serialized measurement
             * object and connectorType as a flat string key.
             */
            override fun fromJson(jsonObject: JSONObject): Connector = Connector(
                jsonObject.optObjectInstance("maxPowerLevel") { PowerMeasurement.fromJson(it) },
                jsonObject.optStringPath("connectorType"),
                jsonObject.optObjectInstantiated(ChargingPoint, "chargingPoint")
            )
        }
    }

    companion object : JSONInstantiator<Location> {

        /**
         * Reads what serialize writes. id, coordinate and metadata use the get helpers, while
         * address, userData and evStations may be absent. Tags and connectors that decode to null
         * are filtered out, and a missing "evStations" key leaves evStations null rather than an
         * empty list.
         */
        override fun fromJson(jsonObject: JSONObject): Location = Location(
            jsonObject.getStringPath("id"),
            jsonObject.optStringPath("customTitle"),
            jsonObject.getObjectInstantiated(Coordinate, "coordinate"),
            jsonObject.optObjectInstantiated(Address, "address"),
            jsonObject.decodeListWithInstantiator(Tag, "tags").filterNotNull(),
            jsonObject.decodeObjectMapOrNull("userData")?.copyMap(),
            jsonObject.getObjectInstantiated(Metadata, "metadata"),
            jsonObject.decodeListWithInstantiatorOrNull(Connector, "evStations")?.filterNotNull()
        )
    }
}
