/*
 * The time window of a curfew or speed alert (job 75) on its way to the car and back: the app sends
 * it without a date range, and the car's copy read back is the same time window.
 */
package uk.co.obtenix.mybentley.alerts

import java.time.DayOfWeek
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toAppSchedule
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toSdkPeriodicSchedule

class AlertScheduleTest {

    @Test
    fun aTimeWindowSentWithoutDatesComesBackAsATimeWindow() {
        val window = AlertDefinitionViewModel.PeriodicDateInterval(null, LocalTime.of(22, 0), LocalTime.of(6, 30), 1, setOf(DayOfWeek.MONDAY, DayOfWeek.FRIDAY))
        assertEquals(AlertDefinitionViewModel.Schedule.Periodic(window), window.toSdkPeriodicSchedule().toAppSchedule())
    }
}
