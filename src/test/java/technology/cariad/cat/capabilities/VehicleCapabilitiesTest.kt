/*
 * Tests of the capability model: a vehicle's capability list decodes from the backend's JSON, a
 * capability is found by its identifier with its operations and parameters, and unknown ids
 * survive as Generic identifiers.
 */
package technology.cariad.cat.capabilities

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import technology.cariad.cat.capabilities.definitions.Access
import technology.cariad.cat.capabilities.definitions.Car2Phone
import technology.cariad.cat.capabilities.definitions.Generic
import technology.cariad.cat.capabilities.definitions.isOnlinePairingExteriorAntennaAvailable

class VehicleCapabilitiesTest {
    /**
     * The body holds three capabilities: access with a lock and an unlock operation, car2Phone
     * with a parameter list and a DisabledByUser status, and futureFeature, whose id no definition
     * names, so it must come back as a Generic identifier.
     */
    private val body = """
        {"vin":"WBA0000000001","capabilities":{
          "access":{"id":"access","userDisablingAllowed":false,"isEnabled":true,"status":[],
            "expirationDate":"2030-01-01T00:00:00Z",
            "operations":{
              "postAccessLock":{"id":"postAccessLock","scopes":["remote"],"securePIN":true},
              "postAccessUnlock":{"id":"postAccessUnlock","scopes":["remote"],"status":["InsufficientUserRole"]}}},
          "car2Phone":{"id":"car2Phone","userDisablingAllowed":true,"isEnabled":false,"status":["DisabledByUser"],
            "operations":{},"parameters":[{"key":"isOnlinePairingExteriorAntennaAvailable","value":"true"}]},
          "futureFeature":{"id":"futureFeature","userDisablingAllowed":true,"isEnabled":true,"status":[],"operations":{}}}}
    """.trimIndent()

    /**
     * Decoded by the generated serializer when the test instance is built; JUnit builds a new
     * instance for each test, so no test sees another's object.
     */
    private val capabilities = Json.decodeFromString(VehicleCapabilities.serializer(), body)

    @Test
    fun capabilityListDecodesAndFindsACapabilityWithItsOperations() {
        val access = capabilities.getCapability(Access.Id)!!
        assertEquals(Access.Id, access.identifier)
        assertTrue(access.enabled)
        assertEquals(2030, access.expirationDate!!.year)
        assertTrue(access.operations.getValue(Access.Operations.lock).isSecurePINRequired)
        // The assertions pin isOperationEmpty down case by case: true for lock, which carries
        // scopes and securePIN but no status list; false for unlock, which carries a status; and
        // false for getAccessStatus, an id absent from the operations map.
        assertTrue(access.isOperationEmpty(Access.Operations.lock))
        assertFalse(access.isOperationEmpty(Access.Operations.unlock))
        assertFalse(access.isOperationEmpty(Operation.Identifier("getAccessStatus")))
        // The wire string InsufficientUserRole must map to the enum constant
        // INSUFFICIENT_USER_ROLE.
        assertEquals(listOf(Status.INSUFFICIENT_USER_ROLE), access.operations.getValue(Access.Operations.unlock).status)
    }

    @Test
    fun parametersAndUnknownIdentifiersSurviveDecoding() {
        // parameters is reached through the untyped capability, so it is cast to
        // Parameters<Car2Phone.Id> to use the Car2Phone extension; the cast is unchecked because
        // the type argument is erased at runtime.
        @Suppress("UNCHECKED_CAST")
        val car2Phone = capabilities.getCapability(Car2Phone.Id)!!.parameters as Parameters<Car2Phone.Id>
        // The JSON value is the string "true", and the extension property must read it back as the
        // Boolean true.
        assertEquals(true, car2Phone.isOnlinePairingExteriorAntennaAvailable)
        assertEquals(listOf(Status.DISABLED_BY_USER), capabilities.getCapability(Car2Phone.Id)!!.status)
        assertEquals(Generic("futureFeature"), capabilities.getCapability(Generic("futureFeature"))!!.identifier)

        // Round trip: encoding and decoding again must give an equal object, so the Generic id and
        // the parameters have to encode back to a form that decodes the same.
        val encoded = Json.encodeToString(VehicleCapabilities.serializer(), capabilities)
        assertEquals(capabilities, Json.decodeFromString(VehicleCapabilities.serializer(), encoded))
    }
}
