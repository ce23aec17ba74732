/*
 * Converts MaintenanceMode to and from JSON by hand. Reading accepts two spellings for each date
 * and turns each date string into an OffsetDateTime through KOffsetDateTimeSerializer. Writing
 * uses only the short spellings, leaves out null dates and always writes the switch. Its output
 * therefore reads back to an equal value. Only JSON decoders and encoders are supported.
 */
package uk.co.obtenix.mybentley.cms.data.model

import java.time.OffsetDateTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import uk.co.obtenix.mybentley.util.loadables.jsonConfig
import uk.co.obtenix.mybentley.util.serialisation.KOffsetDateTimeSerializer

/**
 * The class is annotated to use this serializer, so MaintenanceMode.serializer() and any field of
 * this type go through it.
 */
object MaintenanceModeSerializer : KSerializer<MaintenanceMode> {
    /**
     * Describes the dates as optional nullable strings and the switch as an optional boolean. The
     * actual work is done on JsonObject in the methods below.
     */
    override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("MaintenanceMode") {
                element(
                        elementName = "startDate",
                        descriptor = String.serializer().nullable.descriptor,
                        isOptional = true
                )

                element(
                        elementName = "endDate",
                        descriptor = String.serializer().nullable.descriptor,
                        isOptional = true
                )

                element(
                        elementName = "informationStartDate",
                        descriptor = String.serializer().nullable.descriptor,
                        isOptional = true
                )

                element(
                        elementName = "informationEndDate",
                        descriptor = String.serializer().nullable.descriptor,
                        isOptional = true
                )

                element(
                        elementName = "isMaintenanceModeEnabled",
                        descriptor = Boolean.serializer().descriptor,
                        isOptional = true
                )
            }

    // Reads the date from the first of the given keys that holds a value.
    private fun JsonObject.decodeDate(vararg keys: String): OffsetDateTime? {
        // Keys are tried in order. For example, given only "maintenanceModeStartDate", the lookup
        // of "startDate" finds nothing and the second key is used.
        keys.forEach { key ->
            val primitive = this[key]?.jsonPrimitive?.contentOrNull
            // A JSON null gives null content and is skipped like an absent key. A non-primitive
            // value makes jsonPrimitive throw instead.
            if (primitive != null) {
                // The content is wrapped back into a primitive so the shared date serializer does
                // the parsing. A malformed date fails here rather than being skipped.
                return jsonConfig.decodeFromJsonElement(KOffsetDateTimeSerializer, JsonPrimitive(primitive))
            }
        }
        return null
    }

    override fun deserialize(decoder: Decoder): MaintenanceMode {
        // Reading the whole element as a tree lets each field be looked up under either spelling.
        // A non-JSON decoder is rejected with IllegalStateException.
        val jsonDecoder = decoder as? JsonDecoder ?: throw IllegalStateException("Only supports JSON")
        val jsonObject = jsonDecoder.decodeJsonElement().jsonObject

        // A missing or non-boolean "isMaintenanceModeEnabled" falls back to true, the same as the
        // constructor default.
        return MaintenanceMode(
                startDate = jsonObject.decodeDate("startDate", "maintenanceModeStartDate"),
                endDate = jsonObject.decodeDate("endDate", "maintenanceModeEndDate"),
                informationStartDate = jsonObject.decodeDate("informationStartDate", "preMigrationInformationStartDate"),
                informationEndDate = jsonObject.decodeDate("informationEndDate", "preMigrationInformationEndDate"),
                isMaintenanceModeEnabled = jsonObject["isMaintenanceModeEnabled"]?.jsonPrimitive?.booleanOrNull ?: true
        )
    }

    /**
     * A non-JSON encoder fails the cast below with ClassCastException.
     */
    override fun serialize(encoder: Encoder, value: MaintenanceMode) {
        val jsonObject = buildJsonObject {
            // Dates are written with the same serializer that reads them, so the string format
            // matches on the way back.
            value.startDate?.let { put("startDate", jsonConfig.encodeToJsonElement(KOffsetDateTimeSerializer, it)) }
            value.endDate?.let { put("endDate", jsonConfig.encodeToJsonElement(KOffsetDateTimeSerializer, it)) }
            value.informationStartDate?.let { put("informationStartDate", jsonConfig.encodeToJsonElement(KOffsetDateTimeSerializer, it)) }
            value.informationEndDate?.let { put("informationEndDate", jsonConfig.encodeToJsonElement(KOffsetDateTimeSerializer, it)) }
            put("isMaintenanceModeEnabled", JsonPrimitive(value.isMaintenanceModeEnabled))
        }

        (encoder as JsonEncoder).encodeJsonElement(jsonObject)
    }
}
