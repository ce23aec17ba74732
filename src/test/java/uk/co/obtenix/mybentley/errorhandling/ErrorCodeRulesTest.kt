/*
 * The error code shown beside a connector (BentleyError) failure's message, as the app's banners
 * show it (e.g. the refresh-error banner of a pull to refresh, the theft-tracking registration's
 * errors): the connector's own codes, not the code for an unknown error.
 */
package uk.co.obtenix.mybentley.errorhandling

import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError
import org.junit.Assert.assertEquals
import org.junit.Test
import technology.cariad.cat.utility.error.ContextualizedErrorContext

class ErrorCodeRulesTest {

    @Test
    fun connectorFailuresShowTheirOwnCodes() {
        assertEquals("B.8", BentleyError.MicroServiceBaseURLMissing(Microservice.spinFlagController).toUserfacingErrorIdentifier().identifier)
        val wrongCode = VehicleTrackingError.RegistrationInvalidActivationCode(ContextualizedErrorContext())
        assertEquals("B.VTS.9", BentleyError.VehicleTracking(wrongCode).toUserfacingErrorIdentifier().identifier)
    }
}
