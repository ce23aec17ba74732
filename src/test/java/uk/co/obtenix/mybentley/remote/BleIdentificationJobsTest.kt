/*
 * Job 71, background BLE identification: once the signed-in demo user has given every legal consent,
 * the BLE service sets up its identification (key pair, pairing manager), the agreement is given
 * against the demo backend's bleident endpoints and the car's BLE information loads for the demo VIN;
 * the deactivation reasons report the supported vehicles once they arrive.
 */
package uk.co.obtenix.mybentley.remote

import de.ixmevex.bindables.observe
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.bluetooth.OnlineVehiclePairingManager
import uk.co.obtenix.mybentley.bluetooth.hasOnlinePairingCapability
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.vehicle.Vehicle

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BleIdentificationJobsTest {

    @Test
    fun afterTheConsentsTheIdentificationIsSetUpAndTheAgreementGiven() {
        val app = DemoApp().signIn()
        val ble = LoginManager.currentUserAccount!!.bleService
        assertTrue("BLE identification not set up: ${ble.error}", app.settleUntil { ble.keyPairManager != null })

        val result = offMain(app) { ble.grantAgreement() }
        assertNull(result)
        assertTrue("ble information: ${ble.vehicleMap.value}", app.settleUntil { ble.vehicleMap.value?.containsKey("UltimateBentayga0") == true })
    }

    @Test
    fun deactivationReasonsReportTheSupportedVehiclesOnceTheyArrive() {
        val app = DemoApp().signIn()
        val account = LoginManager.currentUserAccount!!
        assertTrue(app.settleUntil { account.bleService.keyPairManager != null && account.vehicleManager.vehicles?.any { it.hasOnlinePairingCapability() } == true })
        val bleVehicles = MutableStateFlow<List<Vehicle>>(emptyList())
        val manager = OnlineVehiclePairingManager(
            keyPairManager = account.bleService.keyPairManager!!,
            backendConfiguration = BackendManager.createBackendConfiguration(),
            bleVehicles = bleVehicles,
            authenticationManager = BackendManager.mbbConnector.authenticationManager,
            persistenceDelegate = account,
        )
        var changes = 0
        manager.deactivationBindable.observe { changes++ }
        app.settle()
        changes = 0

        bleVehicles.value = account.vehicleManager.vehicles!!
        assertTrue("no change reported", app.settleUntil(5) { changes > 0 })
        assertTrue(manager.deactivationBindable.value.isNotEmpty())
    }

    /** Runs a suspending call off the main thread while the main looper keeps turning. */
    private fun <T> offMain(app: DemoApp, block: suspend () -> T): T? {
        var done = false
        var result: T? = null
        Thread { result = runBlocking { block() }; done = true }.start()
        app.settleUntil { done }
        return result
    }
}
