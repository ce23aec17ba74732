/*
 * Roles and rights: the vehicle's operation list decides whether an operation may run — a granted
 * operation of an enabled service passes, a not granted one fails, and a disabled service blocks its
 * granted operations unless the caller does not require the service to be enabled.
 */
package technology.cariad.cat.mbb

import java.time.Instant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.LoadableResult

/**
 * Each Vehicle here is built from a VIN and a fixed operation list, with no connector, and
 * isOperationGranted is checked against that list.
 */
@RunWith(RobolectricTestRunner::class)
class RolesAndRightsTest {
    /**
     * rlu_v1 is enabled, with LOCK granted and UNLOCK notGranted. rheating_v1 is Disabled for
     * NO_ACTIVE_LICENSE but still grants P_QSACT.
     */
    private val operationList = OperationList(
        JSONObject(
            """{"operationList":{"vin":"WVWZZZ1KZ0P000001","role":"PRIMARY_USER","status":"ENABLED","serviceInfo":[
              {"serviceId":"rlu_v1","serviceStatus":{"status":"Enabled"},"operation":[
                {"id":"LOCK","permission":"granted","securityPinRequired":true},
                {"id":"UNLOCK","permission":"notGranted"}]},
              {"serviceId":"rheating_v1","serviceStatus":{"status":"Disabled","reason":["NO_ACTIVE_LICENSE"]},"operation":[
                {"id":"P_QSACT","permission":"granted"}]}]}}"""
        ),
        "etag-1"
    )
    /**
     * The list is wrapped as a result already loaded now, so the vehicle needs no load.
     */
    private val vehicle = Vehicle("WVWZZZ1KZ0P000001", LoadableResult(operationList, Instant.now()))

    @Test
    fun operationListDecidesWhetherAnOperationIsAllowed() {
        assertTrue(vehicle.isOperationGranted(ServiceId.rlu, OperationId.LOCK, requiresServiceEnabled = true))
        // notGranted counts as not allowed, even in an enabled service.
        assertFalse(vehicle.isOperationGranted(ServiceId.rlu, OperationId.UNLOCK, requiresServiceEnabled = true))
        // P_QSACT is listed only under rheating_v1, so asking for it under rlu gives false.
        assertFalse(vehicle.isOperationGranted(ServiceId.rlu, OperationId.P_QSACT, requiresServiceEnabled = true))
        // securityPinRequired true is read into isSecurePinRequired.
        assertTrue(operationList.getService(ServiceId.rlu)!!.findOperation(OperationId.LOCK)!!.isSecurePinRequired)
    }

    @Test
    fun disabledServiceBlocksItsGrantedOperationsOnlyWhenEnabledIsRequired() {
        assertFalse(vehicle.isOperationGranted(ServiceId.rheating, OperationId.P_QSACT, requiresServiceEnabled = true))
        // With requiresServiceEnabled false only the permission counts, so the disabled service's
        // granted operation passes.
        assertTrue(vehicle.isOperationGranted(ServiceId.rheating, OperationId.P_QSACT, requiresServiceEnabled = false))
        // The reason strings become enum values, kept in their listed order.
        assertEquals(
            OperationList.Service.Status.Disabled(listOf(OperationList.Service.Status.Disabled.Reason.NO_ACTIVE_LICENSE)),
            operationList.getService(ServiceId.rheating)!!.status
        )
    }
}
