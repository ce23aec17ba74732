/*
 * Jobs 54 and 55: the Remote tab lists the remote-service tiles of the selected demo car (in the
 * order kept per VIN), its settings put each shown tile's drag handle in place of its icon until
 * the platform's back ends them, and the web-radio tile opens the web-radio site in the browser
 * after a confirmation dialog.
 */
package uk.co.obtenix.mybentley.remote

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.RemoteTab
import uk.co.obtenix.mybentley.carremote.ui.CarRemoteFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteTilesJobsTest {

    @Test
    fun remoteTabListsTheTilesOfTheCarAndKeepsAReorderedList() {
        val app = openRemoteTab()
        listOf("Rts title", "Rah car remote subtitle", "Rbc subtitle", "Car remote menu item fragment rpctitle")
            .forEach { app.waitFor(it) }
        // The list lays out only the tiles in view: the last one shows once it is scrolled to its end
        // (laid out here at once, as RemoteTab.tapTile does).
        val list = app.views().filterIsInstance<RecyclerView>().first { it.id == R.id.J5 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.measure(MeasureSpec.makeMeasureSpec(list.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.height, MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        app.waitFor("Web radio subtitle")

        // The order the user settles on is kept for this VIN and applied to the next build of the list.
        val viewModel = app.fragment<CarRemoteFragment>()!!.viewModel
        val reversed = viewModel.items.value.reversed()
        viewModel.saveOrder(reversed)
        assertEquals(reversed.map { it.subtitle }, viewModel.applyOrder(viewModel.items.value).map { it.subtitle })
    }

    @Test
    fun carRemoteSettingsShowEachTilesDragHandleAndBackEndsThem() {
        // The permissions a user granted in an earlier start stay granted (Robolectric forgets them
        // between tests), so no permission page comes over the tab.
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(*application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val app = openRemoteTab()
        val rows = { app.fragment<CarRemoteFragment>()?.view?.findViewById<RecyclerView>(R.id.J5)?.children?.toList().orEmpty() }
        assertTrue("no tiles", app.settleUntil { rows().isNotEmpty() })
        val toolbar = app.views().filterIsInstance<Toolbar>().first { it.menu.findItem(R.id.carRemoteSettings)?.isVisible == true }
        toolbar.menu.performIdentifierAction(R.id.carRemoteSettings, 0)
        // Every tile the list shows trades its icon for its drag handle, and back trades them back.
        fun editing(row: View) = row.findViewById<View>(R.id.car_remote_second_image)!!.isVisible && !row.findViewById<View>(R.id.car_remote_first_frame)!!.isVisible
        assertTrue("no drag handles", app.settleUntil(5) { rows().all(::editing) })
        app.systemBack()
        assertTrue("still editing", app.settleUntil(5) { rows().none(::editing) })
        assertTrue("left the Remote tab", app.fragment<CarRemoteFragment>()!!.isVisible)
    }

    @Test
    fun webRadioTileOpensTheSiteInTheBrowserAfterConfirmation() {
        val app = openRemoteTab()
        RemoteTab(app).tapTile("Web radio subtitle")
        app.tap("Dialog positive button")
        app.settle(1)
        val started = shadowOf(app.activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started?.action)
        assertTrue("${started?.data}", started?.data?.scheme == "https")
    }
}
