/*
 * Jobs 54 and 55: the Remote tab lists the remote-service tiles of the selected demo car (in the
 * order kept per VIN), and the web-radio tile opens the web-radio site in the browser after a
 * confirmation dialog.
 */
package uk.co.obtenix.mybentley.remote

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteTilesJobsTest {

    @Test
    fun remoteTabListsTheTilesOfTheCarAndKeepsAReorderedList() {
        val app = openRemoteTab()
        listOf("Rts title", "Rah car remote subtitle", "Rbc subtitle", "Car remote menu item fragment rpctitle", "Web radio subtitle")
            .forEach { app.waitFor(it) }

        // The order the user settles on is kept for this VIN and applied to the next build of the list.
        val viewModel = app.fragment<CarRemoteFragment>()!!.viewModel
        val reversed = viewModel.items.value.reversed()
        viewModel.saveOrder(reversed)
        assertEquals(reversed.map { it.subtitle }, viewModel.applyOrder(viewModel.items.value).map { it.subtitle })
    }

    @Test
    fun webRadioTileOpensTheSiteInTheBrowserAfterConfirmation() {
        val app = openRemoteTab()
        app.tap("Web radio subtitle")
        app.tap("Dialog positive button")
        app.settle(1)
        val started = shadowOf(app.activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started?.action)
        assertTrue("${started?.data}", started?.data?.scheme == "https")
    }
}
