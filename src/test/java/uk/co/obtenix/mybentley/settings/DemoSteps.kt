/*
 * Steps shared by the settings part's job tests, on top of DemoApp: the ways to the settings list
 * and the vehicle connection screen.
 */
package uk.co.obtenix.mybentley.settings

import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertTrue
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R

/** Profile tab, then the toolbar's settings item. */
internal fun DemoApp.openSettings(): DemoApp {
    tapId(R.id.profile)
    val toolbar = { views().filterIsInstance<Toolbar>().firstOrNull { it.menu.findItem(R.id.settings)?.isVisible == true } }
    assertTrue("no settings item: ${texts()}", settleUntil { toolbar() != null })
    toolbar()!!.menu.performIdentifierAction(R.id.settings, 0)
    waitFor("Settings units")
    settle(1) // the presenter drops a screen change within 700 ms of the previous one
    return this
}

/** Profile tab, General page, vehicle connection row. */
internal fun DemoApp.openVehicleConnection(): DemoApp {
    tapId(R.id.profile)
    tap("General profile vehicle connection")
    waitFor("Vehicle connection tab wifi")
    return this
}
