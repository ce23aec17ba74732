/*
 * Tests the JSONObject extensions by writing nested values and measurements and reading them back
 * through a JSON string. It also reads enums given as plain strings or inside {"value":...}
 * objects, and dates in ISO 8601 and RFC 3339. The last three tests expect a JSONException for an
 * unknown enum, a value of the wrong type and a missing required key.
 */
package technology.cariad.cat.utility.extensions

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.util.Date
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.PressureUnit

@RunWith(RobolectricTestRunner::class)
class JSONObjectExtensionsTest {
    @Test
    fun nestedValuesAndMeasurementsAreWrittenAndReadBack() {
        // The object is turned into text and parsed again, so the reads see only what survives
        // JSON text.
        val json = JSONObject(
            JSONObject()
                .putString("Bentayga", "vehicle", "model")
                .putInteger(null, "vehicle", "doors")
                .putIntegerOmitNull(null, "seats")
                .putSerializable(DistanceMeasurement(12.5, DistanceUnit.KILOMETER), "range")
                .toString()
        )

        assertEquals("Bentayga", json.getStringPath("vehicle", "model"))
        assertNull(json.optInt("vehicle", "doors"))
        assertFalse(json.has("seats"))
        // 12.5 km is expected back as 12,500 m.
        assertEquals(
            DistanceMeasurement(12500.0, DistanceUnit.METER),
            json.getObjectInstantiated(DistanceMeasurement, "range")
        )
        // The stored measurement keeps its own value, 12.5, under "value", which requireInstance
        // reads through the given path.
        assertEquals(12.5, json.requireInstance("range", arrayOf("value")) { it as Number }.toDouble(), 0.0)
    }

    @Test
    fun enumsAndFormattedDatesAreReadInTheFormsTheBackendSends() {
        // "front" is a plain string and "rear" wraps its value in an object; both forms decode.
        val json = JSONObject("""{"front":"psi","rear":{"value":"bar"},"at":"1970-01-01T00:01:02.5Z","bad":"02/01"}""")

        assertEquals(PressureUnit.PSI, json.decodeStringEnum<PressureUnit>("front"))
        assertEquals(PressureUnit.BAR, json.decodeStringEnum<PressureUnit>("rear"))
        assertNull(json.decodeStringEnumOrNull<PressureUnit>("spare"))
        // 1 minute, 2.5 seconds after the epoch is 62,500 ms; formatting drops the fraction and
        // gives "...00:01:02Z".
        assertEquals(Date(62_500), json.getDateFormatted(DateFormatting.iso8601Formatter, "at"))
        assertEquals("1970-01-01T00:01:02Z", Date(62_500).formatIso8601())
        // A string that does not match the format gives null instead of throwing.
        assertNull(json.optDateFormatted(DateFormatting.iso8601Formatter, "bad"))
    }

    @Test
    fun anRfc3339OffsetKeepsItsMinutes() {
        // Removing the +05:30 offset turns 07:40:10 into 02:10:10 UTC, so the minutes of the
        // offset count as well as its hours.
        val json = JSONObject("""{"at":"2022-07-20T07:40:10+05:30"}""")
        assertEquals(Date(Instant.parse("2022-07-20T02:10:10Z").toEpochMilli()),
            json.getDateFormatted(DateFormatting.rfc3339Formatter, "at"))
    }

    @Test(expected = JSONException::class)
    fun anUnknownEnumValueIsRejected() {
        // "atm" matches no PressureUnit case.
        JSONObject("""{"front":"atm"}""").decodeStringEnum<PressureUnit>("front")
    }

    @Test(expected = JSONException::class)
    fun aValueOfTheWrongTypeIsRejected() {
        // A string where a number is expected throws instead of giving null.
        JSONObject("""{"vehicle":{"doors":"four"}}""").optInt("vehicle", "doors")
    }

    @Test(expected = JSONException::class)
    fun aMissingRequiredValueIsRejected() {
        // The path names "model", which the "vehicle" object does not have.
        JSONObject("""{"vehicle":{}}""").requireInstance("vehicle", arrayOf("model")) { it }
    }
}
