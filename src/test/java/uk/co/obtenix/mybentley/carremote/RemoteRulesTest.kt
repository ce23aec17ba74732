/*
 * Rule tests for remote jobs whose checks sit in the app's own classes: the CSV export of trips,
 * the speed-alert editing rules (name taken, active-alert limit) and the lock/unlock and
 * honk-and-flash push handlers turning a push bundle into a user-facing message.
 */
package uk.co.obtenix.mybentley.carremote

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import technology.cariad.cat.mbb.remoteheating.TimerId
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashPushNotification
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockPushNotification
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.documents.csvexport.CSVExportData
import uk.co.obtenix.mybentley.documents.csvexport.CSVExportItem
import uk.co.obtenix.mybentley.documents.csvexport.CSVExporter
import uk.co.obtenix.mybentley.rah.ui.timer.RAHTimerSettingFragment
import uk.co.obtenix.mybentley.rah.ui.timer.viewmodel.RAHTimerViewModel
import uk.co.obtenix.mybentley.rhf.domain.RHFPushHandler
import uk.co.obtenix.mybentley.rlu.domain.RLUPushHandler

/**
 * The Robolectric runner supplies the application, its resources and the shadow that records
 * started activities, which these tests read back.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteRulesTest {

    /**
     * A getter, so each use fetches the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Puts every pair in as a string extra, the form the push notifications parse; a repeated key
     * keeps its last value because putString overwrites.
     */
    private fun bundleOf(vararg pairs: Pair<String, String>) =
        Bundle().apply { pairs.forEach { (key, value) -> putString(key, value) } }

    @Test
    fun csvExportWritesHeaderAndRowsReplacingAnEarlierFileAndSharesItAsCsv() {
        // Each trip string becomes one row by splitting at ";", so "a;1" gives the cells "a" and
        // "1", which the exporter joins with a comma.
        fun data(vararg trips: String) = object : CSVExportData {
            override fun getHeaders() = listOf("date", "km")
            override fun getItems() = trips.map { trip ->
                object : CSVExportItem {
                    override fun getRow(context: Context) = trip.split(";")
                }
            }
        }
        // Three rows go out first, then a single row under the same name, so the expected text
        // holds only "d,4": the second export replaces the file rather than appending to it.
        CSVExporter.exportAndShare(app, "trips.csv", data("a;1", "b;2", "c;3"), null)
        CSVExporter.exportAndShare(app, "trips.csv", data("d;4"), null)

        // The path the exporter is expected to write to is a "cache" folder inside the app's cache
        // directory.
        val file = File(File(app.cacheDir, "cache"), "trips.csv")
        // The header comes first, then each row, with every line ended by CRLF.
        assertEquals("date,km\r\nd,4\r\n", file.readText())
        // The share goes out as a chooser that wraps the actual send intent; the wrapped intent's
        // type is checked.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The class-less getParcelableExtra is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", share.type)
    }

    @Test
    fun speedAlertEditingRejectsATakenNameAndAddsDisabledBeyondTheActiveLimit() {
        val city = SpeedAlertDefinitionViewModel("City")
        val operations = mutableListOf<Pair<AlertDefinitionViewModel, AlertsViewModel.DefinitionsOperation>>()
        val new = SpeedAlertDefinitionViewModel("Motorway")
        // A callback records every definition and operation passed to it; the last argument is
        // false here and true in the self-edit case below.
        val editing = SpeedAlertDefinitionEditingViewModel(new, listOf(city), { d, op -> operations += d to op }, false)

        // "Motorway" matches no existing name, so it is unique until it is renamed to "City".
        assertTrue(editing.isNameUnique())
        editing.updateName("City")
        assertFalse(editing.isNameUnique())
        // Editing City itself keeps its own name unique.
        assertTrue(SpeedAlertDefinitionEditingViewModel(city, listOf(city), { _, _ -> }, true).isNameUnique())
        editing.updateName("")
        assertFalse(editing.isNameNotEmpty())

        // The expected list holds one ADD pair for the same instance, so the callback fires
        // exactly once, and the new definition is left disabled.
        editing.addDefinition()
        assertEquals(listOf(new to AlertsViewModel.DefinitionsOperation.ADD), operations)
        assertFalse(new.isEnabled)
    }

    @Test
    fun lockUnlockPushGivesSuccessOrErrorMessageAndNothingForOtherStates() {
        // The vin, task and actionId stay fixed while only the action's type and state vary;
        // parse() runs before createMessage so that the notification's fields are filled.
        fun message(type: String, state: String) = RLUPushHandler().createMessage(
            LockUnlockPushNotification(
                bundleOf("vin" to "VIN1", "task" to "lock_unlock_finished", "actionId" to "1",
                    "actionType" to type, "actionState" to state)
            ).apply { parse() }
        )
        val locked = message("lock", "request_successful")!!
        assertEquals(R.string.rlu_banner_lock_success_title, locked.getTitleStringResId())
        assertFalse(locked.isError())
        // Invoking the message's lambda with null yields the same text as the title resource.
        assertEquals(app.getString(R.string.rlu_banner_lock_success_title), locked.getMessage().invoke(null))
        // Tapping the message navigates to the logged-in vehicle dashboard for the push's VIN.
        val target = (locked.getMainIntent() as AppNavigationEvent).target as LoggedIn
        assertEquals("VIN1", (target.next as VehicleDashboard).next!!.vin)

        val failed = message("unlock", "request_fail")!!
        assertEquals(R.string.rlu_banner_unlock_error_title, failed.getTitleStringResId())
        assertTrue(failed.isError())

        // An in-progress state yields no message at all.
        assertNull(message("lock", "request_in_progress"))
    }

    @Test
    fun honkAndFlashPushGivesStartedOrErrorMessagesAndNothingWithoutATask() {
        // Every bundle carries the vin, so calling this with no pairs leaves only the task key
        // missing.
        fun message(vararg pairs: Pair<String, String>) = RHFPushHandler().createMessage(
            RemoteHonkAndFlashPushNotification(bundleOf("vin" to "VIN1", *pairs)).apply { parse() }
        )
        val started = message("task" to "started")!!
        assertFalse(started.isError())
        // The expected text is the bare resource string, so the name "Car" that is passed in does
        // not appear in it.
        assertEquals(app.getString(R.string.rhf_push_started_message), started.getMessage().invoke("Car"))

        val failed = message("task" to "failed")!!
        assertEquals(R.string.rhf_push_failed_title, failed.getTitleStringResId())
        assertTrue(failed.isError())
        val timeout = message("task" to "timeout")!!
        assertEquals(R.string.rhf_push_timeout_title, timeout.getTitleStringResId())
        assertTrue(timeout.isError())

        assertNull(message())
    }

    @Test
    fun heatingTimerConflictsWithAnotherTimerAtTheSameDepartureTimeOnly() {
        val edited = RAHTimerViewModel(TimerId.TIMER_1)
        val other = RAHTimerViewModel(TimerId.TIMER_2)
        // A day after the default time stays inside the allowed window whatever the clock.
        val time = edited.getDepartureTime().plusDays(1)
        // Both timers get the same departure time.
        edited.applyDepartureTime(time)
        other.applyDepartureTime(time)
        // The fragments need a host activity for their transactions.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        // commitNow attaches each new fragment synchronously, before hasConflictingTimer is read.
        fun settingFor(vararg timers: RAHTimerViewModel) =
            RAHTimerSettingFragment.newInstance(edited, timers.toList()).also {
                activity.supportFragmentManager.beginTransaction().add(it, null).commitNow()
            }

        assertTrue(settingFor(edited, other).hasConflictingTimer)
        other.applyDepartureTime(time.plusHours(1))
        // The edited timer is still in the list, yet no conflict remains once the other timer
        // moves an hour, so a timer never conflicts with itself.
        assertFalse(settingFor(edited, other).hasConflictingTimer)
    }
}
