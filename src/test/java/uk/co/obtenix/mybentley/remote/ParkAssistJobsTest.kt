/*
 * Jobs 67-70, remote park assist of the demo car. The car is reached over Bluetooth through the
 * libGenX stand-in (which never finds a car) and Robolectric's Bluetooth shadows. On a compatible
 * phone the RPA tile opens the setup flow: first the parking information (also behind the toolbar's
 * info button), then the Bluetooth preconditions page, whose button asks for the Bluetooth
 * permission. An incompatible phone gets the not-compatible page. A car advertising that it is ready
 * to park posts one notice (in the app, a banner), which goes once it no longer is.
 */
package uk.co.obtenix.mybentley.remote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.rpa.data.model.RPAEvent

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ParkAssistJobsTest {

    @Test
    fun setupFlowShowsTheParkingInformationThenTheBluetoothPrecondition() {
        ShadowBuild.setDevice("oriole")
        val app = openRemoteTab()
        app.tap("Rpa car remote subtitle")
        app.waitFor("Rpa information parking in title")
        app.tap("Rpa information button")
        app.waitFor("Ble bluetooth title")
        app.waitFor("Ble bluetooth permission description")
        app.tap("Ble request permission action")
        val asked = shadowOf(app.activity).lastRequestedPermission?.requestedPermissions.orEmpty()
        assertTrue("asked for ${asked.toList()}", asked.any { it.contains("BLUETOOTH") })
        app.tap("Info button description")
        app.waitFor("Rpa parking information title")
    }

    @Test
    fun anIncompatiblePhoneGetsTheNotCompatiblePage() {
        val app = openRemoteTab()
        app.tap("Rpa car remote subtitle")
        app.waitFor("Rpa device not compatible title")
    }

    @Test
    fun carReadyToParkShowsOneNoticeUntilItIsNoLonger() {
        val app = DemoApp().signIn()
        AppEventQueues.performEvent(RPAEvent.VehicleReadyToPark(VIN))
        app.waitFor("Rpa notification title")
        AppEventQueues.performEvent(RPAEvent.VehicleReadyToPark(VIN))
        app.settle(2)
        assertEquals(1, app.texts().count { it == "Rpa notification title" })

        AppEventQueues.performEvent(RPAEvent.VehicleNoLongerReadyToPark(VIN))
        assertTrue("on screen: ${app.texts()}", app.settleUntil(10) { !app.shows("Rpa notification title") })
    }

    private companion object {
        const val VIN = "UltimateBentayga0"
    }
}
