/*
 * Jobs 64-66, pre-trip climatisation of the demo car (demo backend scenarios rpc-climatisation and
 * rpc-rbc-departuretimers): the RPC tile's quick start sends the climatisation with its settings and
 * the tile then reports the car heating; the quick stop page shown while it runs stops it. The
 * Timers tab lists the climatisation timers; one switched on is sent to the car as programmed, after
 * its heating disclaimer is accepted, and the screen closes; opened again, the tab shows it on.
 */
package uk.co.obtenix.mybentley.remote

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeAction
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionType
import technology.cariad.cat.mbb.remotedeparturetime.Timer
import technology.cariad.cat.mbb.remotedeparturetime.TimerId
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rpc.ui.RPCDetailsFragment
import uk.co.obtenix.mybentley.rpc.ui.timer.RPCTimersFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ClimatisationJobsTest {

    @After
    fun tearDown() = DemoApp.resetScenarios("rpc-climatisation", "rpc-rbc-departuretimers")

    @Test
    fun quickStartClimatisesTheCarAndQuickStopEndsIt() {
        val app = openRemoteTab()
        app.tap("Car remote menu item fragment rpctitle")
        app.tap("Rpc quickstart send")
        app.waitFor("Heating")

        app.tap("Car remote menu item fragment rpctitle")
        app.tapId(R.id.quickstop_button)
        assertTrue("on screen: ${app.texts()}", app.settleUntil { !app.shows("Heating") })
        assertEquals("Started", DemoApp.scenarioState("rpc-climatisation"))
    }

    @Test
    fun timersTabSendsTheSwitchedOnClimatisationTimer() {
        val app = openRemoteTab()
        app.tap("Car remote menu item fragment rpctitle")
        app.tap("Timers")
        app.waitFor("Rpc timers sync")
        // The timers of the action the app sends to the car, as its pending action holds them.
        val sent = mutableListOf<Map<TimerId, Timer>>()
        val observer = object : PendingActionCoordinator.ActionObserver<RemoteDepartureTimeAction> {
            override fun onNoActions() {}
            override fun onActionChanged(action: PendingAction<*, *>, status: PendingStatus, error: MBBError?) {
                ((action as RemoteDepartureTimeAction).type as? RemoteDepartureTimeActionType.SetTimersAndProfiles)?.let { sent += it.getTimers() }
            }
        }
        val coordinator = app.fragment<RPCTimersFragment>()!!.viewModel.service.departureTimeService.coordinator
        coordinator.addActionObserver(observer = observer)
        assertTrue("no timer switched off: ${app.texts()}", app.settleUntil { switchOnTimer(app, 1) })
        app.tap("Rpc timers sync")
        app.waitFor("Engine disclaimer title")
        app.tapId(R.id.l)
        assertTrue("on screen: ${app.texts()}", app.settleUntil { app.fragment<RPCDetailsFragment>() == null })
        assertEquals("TimersSaved", DemoApp.scenarioState("rpc-rbc-departuretimers"))
        assertEquals(Timer.ProgrammedStatus.PROGRAMMED, sent.first()[TimerId.TIMER_4]?.status)
        coordinator.actionObservers.removeObserver(observer)
        // Opened again, the timers are those the car was sent: the second on, the first still off.
        app.settle(1)
        app.tap("Car remote menu item fragment rpctitle")
        app.tap("Timers")
        assertTrue("timers not as sent: ${app.texts()}", app.settleUntil { timerStates(app) == listOf(ToggleableState.Off, ToggleableState.On) })
    }

    /** The timers' switches (a Compose switch shows no text), in their order on screen. */
    private fun timerStates(app: DemoApp): List<ToggleableState> =
        app.semanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.ToggleableState) }

    /** Taps the switch of the timer at [index] when it is off. */
    private fun switchOnTimer(app: DemoApp, index: Int): Boolean {
        val switch = app.semanticsNodes()
            .filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.getOrNull(index) ?: return false
        if (switch.config[SemanticsProperties.ToggleableState] != ToggleableState.Off) return false
        return switch.config[SemanticsActions.OnClick].action?.invoke() == true
    }
}
