/*
 * Jobs 59 and 60, auxiliary heating of the demo car (demo backend scenario alerts-rah-heating): the
 * RAH tile's "Heat now" page starts the heating, the tile then reports it active, and the page shown
 * while it runs stops it again.
 */
package uk.co.obtenix.mybentley.remote

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HeatingJobsTest {

    @Test
    fun heatNowStartsTheAuxiliaryHeatingAndTheStopPageStopsIt() {
        val app = openRemoteTab()
        app.waitFor("Rah status info")
        app.tap("Rah car remote subtitle")
        app.waitFor("Heat now")
        tapIdWhenShown(app, R.id.start_button)
        app.waitFor("Rah status active")

        app.tap("Rah car remote subtitle")
        tapIdWhenShown(app, R.id.action_button)
        app.waitFor("Rah status info")
    }
}
