/*
 * The vehicle dashboard jobs from the app's start (demo sign-in, then taps): the vehicle pager and
 * the active vehicle, the greeting and vehicle info cards, the vehicle details (model, VIN), renaming
 * the vehicle (a name of spaces keeps Save disabled), switching a vehicle service off and on, the licence
 * bundles, the pending-validation card, the primary-user nomination card (secret code), the
 * navigation card and the add-vehicle card, all against the bundled demo data.
 */
package uk.co.obtenix.mybentley.dashboard

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.node.RootForTest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.ui.NavCompanionFragment
import uk.co.obtenix.mybentley.primaryusenomination.ui.PrimaryUserNominationFragment
import uk.co.obtenix.mybentley.primaryusenomination.ui.PrimaryUserNominationSecretCodeFragment
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.VehicleDashboardFragment
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel.DeactivatableServiceType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleDashboardJobsTest {

    /** Signs in and waits until the first vehicle's services are loaded (its status line shows). */
    private fun dashboard(): DemoApp = DemoApp().signIn().also { app ->
        assertTrue("no vehicle status line: ${app.texts()}", app.settleUntil { app.texts().any { it.startsWith(STATUS_WITH_DATE) } })
    }

    /**
     * Taps [text] and waits a moment: the app's fragment presenter drops a second screen change
     * that follows the previous one within 700 ms, as a double tap would.
     */
    private fun DemoApp.open(text: String) {
        tap(text)
        settle(1)
    }

    private val selectedVehicle: Vehicle?
        get() = LoginManager.currentUserAccount?.vehicleManager?.selectedVehicle?.value

    private fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /** Taps the view (where a finger would) or Compose node showing exactly [text] (case too), the last one shown. */
    private fun tapExactly(app: DemoApp, text: String): Boolean {
        val view = app.windows.flatMap { views(it) }.lastOrNull { it.isShown && it is TextView && it.text.toString() == text }
        if (view != null) {
            app.tapAt(view)
            return true
        }
        val nodes = app.windows.flatMap { roots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        var node = nodes.lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
    }

    /** The Compose node showing [text] (any case), or its nearest clickable ancestor. */
    private fun clickableNode(app: DemoApp, text: String): SemanticsNode? {
        val nodes = app.windows.flatMap { roots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        var node = nodes.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.equals(text, ignoreCase = true) } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun roots(view: View): List<RootForTest> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pagerSwitchesTheActiveVehicle() {
        val app = dashboard()
        assertEquals("UltimateBentayga0", selectedVehicle?.vin)
        app.tap("Vehicle dashboard next vehicle")
        app.waitFor("BENTAYGA")
        assertTrue(app.settleUntil { selectedVehicle?.vin == "SCBDEMO0000000002" })
        app.tap("Vehicle dashboard previous vehicle")
        app.waitFor("CONTINENTAL GT")
        assertTrue(app.settleUntil { selectedVehicle?.vin == "UltimateBentayga0" })
    }

    @Test
    fun dashboardShowsTheGreetingAndTheVehicleInfoCard() {
        val app = dashboard()
        val greeting = when (AppDateUtils.getDayTimeFrame(nowOffsetDateTime)) {
            AppDateUtils.Companion.DayTimeFrame.MORNING -> R.string.greeting_morning
            AppDateUtils.Companion.DayTimeFrame.AFTERNOON -> R.string.greeting_afternoon
            AppDateUtils.Companion.DayTimeFrame.EVENING -> R.string.greeting_evening
            AppDateUtils.Companion.DayTimeFrame.UNKNOWN -> R.string.greeting_default
        }
        app.waitFor(string(greeting))
        app.waitFor(AppDateUtils.formatDateTime(nowOffsetDateTime, AppDateUtils.TimeFormat.LONG_SINGLE_DATE_WITH_WEEKDAY))
        // The info card: the vehicle's name and the status line with the report's date.
        app.waitFor("CONTINENTAL GT")
    }

    @Test
    fun vehicleDetailsShowModelAndVin() {
        val app = dashboard()
        app.open("Vehicle dashboard vehicle details")
        app.waitFor("UltimateBentayga0")
        assertTrue(app.shows("Vehicle details vin"))
        assertTrue(app.shows("Vehicle details model"))
        // The model's title comes from the model catalogue (assets/models.json), not the default name.
        assertFalse(app.shows(string(R.string.default_vehicle_model_name)))
        assertTrue(app.shows("Rename vehicle title"))
    }

    @Test
    fun renameKeepsSaveDisabledForBlankNameAndSavesANewName() {
        val app = dashboard()
        try {
            app.open("Vehicle dashboard vehicle details")
            app.open("Rename vehicle title")
            app.waitFor("RENAME VEHICLE SAVE")
            // A name of spaces only is refused: Save stays disabled.
            assertTrue(app.type("Continental GT", "   "))
            app.settle(1)
            val save = clickableNode(app, "RENAME VEHICLE SAVE")
            assertNotNull(save)
            assertTrue("Save enabled for a blank name", save!!.config.contains(SemanticsProperties.Disabled))

            assertTrue(app.type("   ", "Ivory Grand Tourer"))
            app.settle(1)
            assertFalse(clickableNode(app, "RENAME VEHICLE SAVE")!!.config.contains(SemanticsProperties.Disabled))
            app.tap("RENAME VEHICLE SAVE")
            // The vehicles the backend answers after the save carry the name that was sent.
            assertTrue("not renamed: ${app.texts()}", app.settleUntil { selectedVehicle?.bentleyVehicle?.nickname == "Ivory Grand Tourer" })
            app.waitFor("IVORY GRAND TOURER")
        } finally {
            WiremockService.getRecordedRequests()?.firstOrNull { it.name == "bentleyconnector-vehicles" }
                ?.let { WiremockService.setScenarioState(it, "Started") }
        }
    }

    @Test
    fun serviceListSwitchesAServiceOffAndOn() {
        val app = dashboard()
        try {
            app.open("Vehicle dashboard vehicle details")
            app.open("Vehicle services controls and services")
            val carFinder = { VehicleServiceListViewModel(selectedVehicle!!).services.first { it.viewModel.type == DeactivatableServiceType.CAR_FINDER } }
            assertTrue(carFinder().viewModel.serviceState.value.isChecked)
            app.tap("Vehicle service name car finder")
            assertTrue("still on: ${app.texts()}", app.settleUntil { !carFinder().viewModel.serviceState.value.isChecked })
            app.settle(1)
            app.tap("Vehicle service name car finder")
            assertTrue("still off: ${app.texts()}", app.settleUntil { carFinder().viewModel.serviceState.value.isChecked })
        } finally {
            WiremockService.getRecordedRequests()?.firstOrNull { it.name == "vehicle-services" }
                ?.let { WiremockService.setScenarioState(it, "Started") }
        }
    }

    @Test
    fun licenceBundlesShowStatusAndTheirFunctions() {
        val app = dashboard()
        app.open("Vehicle dashboard vehicle details")
        app.open("cn")
        app.waitFor("Connected Car")
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith(string(R.string.license_status_expired)) })
        assertTrue(app.texts().any { it.startsWith(string(R.string.license_status_valid)) })
        app.tap("Connected Car")
        app.waitFor("Remote Lock and Unlock")
        assertTrue(app.shows("Vehicle Status Report"))
    }

    @Test
    fun nominationCardShowsTheGeneratedSecretCode() {
        val app = dashboard()
        // The first demo vehicle's user is its primary user; the second has none.
        app.tap("Vehicle dashboard next vehicle")
        app.open("PU NOMINATION GENERATE CODE BUTTON")
        app.waitFor("Pu nomination generate dialog message")
        app.settle(1)
        // The dialog's button, not the card's (whose text is the same, upper-cased).
        assertTrue(app.settleUntil { tapExactly(app, "Pu nomination generate code button") })
        assertTrue("no code: ${app.texts()} ${selectedVehicle?.primaryUserNomination?.let { listOf(it.stateBindable.value, it.secretCodeExists.value, it.vehicleSecretCode.value) }}",
            app.settleUntil { app.fragment<PrimaryUserNominationSecretCodeFragment>() != null })
        app.waitFor("735914")
    }

    @Test
    fun pendingValidationCardLeadsToTheNominationSteps() {
        val app = dashboard()
        // The second demo vehicle's VIN awaits validation by a dealer.
        app.open("Vehicle dashboard next vehicle")
        var button: View? = null
        assertTrue("no pending-validation card: ${app.texts()}", app.settleUntil {
            button = app.windows.flatMap { views(it) }.firstOrNull { it.id == R.id.f2 && it.isShown }
            button != null && app.shows("3") && app.shows("4")
        })
        button!!.performClick()
        assertTrue(app.settleUntil { app.fragment<PrimaryUserNominationFragment>() != null })
    }

    @Test
    fun navigationCardOpensTheNavigationTab() {
        val app = dashboard()
        // The card shows for a vehicle without connected services.
        app.tap("Vehicle dashboard next vehicle")
        app.tap("Navigation dashboard title")
        assertTrue(app.settleUntil { app.fragment<NavCompanionFragment>()?.isHidden == false })
        assertTrue(app.fragment<VehicleDashboardFragment>()!!.isHidden)
    }

    @Test
    fun lastPageOffersToAddAVehicle() {
        val app = dashboard()
        app.tap("Vehicle dashboard next vehicle")
        app.waitFor("BENTAYGA")
        app.tap("Vehicle dashboard next vehicle")
        // The last page holds the add-vehicle card (steps 1 and 2) in place of the vehicle modules.
        var button: View? = null
        assertTrue("no add-vehicle card: ${app.texts()}", app.settleUntil {
            button = app.windows.flatMap { views(it) }.firstOrNull { it.id == R.id.o && it.isShown }
            button != null && app.shows("1") && app.shows("2")
        })
        app.settle(1)
        button!!.performClick()
        // The demo account may not add vehicles: the app says so in a banner.
        app.waitFor(string(R.string.mockModeNotificationUnavailable))
    }

    private companion object {
        const val STATUS_WITH_DATE = "Vehicle info status Vehicle info status date time"
    }
}
