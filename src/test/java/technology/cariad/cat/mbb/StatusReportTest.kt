/*
 * The vehicle status report as the status report service receives it: fields of the stored vehicle
 * data are decoded by their MBB field ids, unknown ids are dropped, and the parking light and clamp
 * values map to their enums.
 */
package technology.cariad.cat.mbb

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.mbb.status.ClampStatus
import technology.cariad.cat.mbb.status.StatusReport
import technology.cariad.cat.utility.measurement.DistanceUnit

@RunWith(RobolectricTestRunner::class)
class StatusReportTest {
    @Test
    fun storedVehicleDataIsDecodedIntoTheStatusReport() {
        val report = StatusReport.fromJsonObject(
            JSONObject(
                """{"vehicleData":{"data":[
                  {"id":"0x01","field":[
                    {"id":"0x0101010002","value":"12345","unit":"km"},
                    {"id":"0x0301030005","value":"420"},
                    {"id":"0x030103000A","value":"55"},
                    {"id":"0x9999999999","value":"1"}]},
                  {"id":"0x03","field":[{"id":"0x0301080001","value":"off"}]},
                  {"id":"0x04"}]}}"""
            )
        )
        assertEquals(12345.0, report.mileage!!.convertTo(DistanceUnit.KILOMETER), 0.0)
        assertEquals(420.0, report.totalRange!!.convertTo(DistanceUnit.KILOMETER), 0.0)
        assertEquals(55, report.fuelLevelInPercent)
        assertEquals(ClampStatus.OFF, report.clampStatus)
        assertNull(report.stateOfChargeInPercent)
    }
}
