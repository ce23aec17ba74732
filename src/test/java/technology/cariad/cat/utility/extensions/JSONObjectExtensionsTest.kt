package technology.cariad.cat.utility.extensions

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

@RunWith(RobolectricTestRunner::class)
class JSONObjectExtensionsTest {
    @Test
    fun nestedValuesAndMeasurementsAreWrittenAndReadBack() {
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
        assertEquals(
            DistanceMeasurement(12500.0, DistanceUnit.METER),
            json.getObjectInstantiated(DistanceMeasurement, "range")
        )
        assertEquals(12.5, json.requireInstance("range", arrayOf("value")) { it as Number }.toDouble(), 0.0)
    }

    @Test(expected = JSONException::class)
    fun aValueOfTheWrongTypeIsRejected() {
        JSONObject("""{"vehicle":{"doors":"four"}}""").optInt("vehicle", "doors")
    }

    @Test(expected = JSONException::class)
    fun aMissingRequiredValueIsRejected() {
        JSONObject("""{"vehicle":{}}""").requireInstance("vehicle", arrayOf("model")) { it }
    }
}
