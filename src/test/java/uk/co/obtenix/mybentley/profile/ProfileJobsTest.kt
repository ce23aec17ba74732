/*
 * Jobs 95-104 of the Messages and Profile tabs from the app's start (demo sign-in, onboarding
 * answered, taps): vehicle messages in their two pages, the unread badge on the Messages tab
 * until each page was seen and the alert violations' delete (the demo's speed alert scenario
 * alerts-speedalert-violations; the other alert providers delete without an error), the three
 * profile pages with the demo user's details (each row
 * of my details), contact details and a call dialling the number (the demo vehicle UltimateBentayga0
 * is not held back by the demo mode), vehicle connection, password reset against the demo backend
 * (these three pages cover the profile with their background and close by their toolbar's back),
 * delete account opening the deletion portal in WebViewActivity, a legal
 * document downloaded from the demo backend (mappings/settings-legal-documents.json and
 * legal-documents.json) and the open-source licences.
 */
package uk.co.obtenix.mybentley.profile

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.profile.reset.ui.ResetPasswordFragment
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.VehicleConnectionFragment
import uk.co.obtenix.mybentley.settings.contact.ui.ContactDetailsFragment
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
// Drawn pages: a presented page's background is read from its drawing.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ProfileJobsTest {

    private fun views(app: DemoApp): List<View> = app.windows.flatMap { all(it) }

    private fun all(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)

    /** Demo sign-in, the onboarding's permission pages declined in the system dialog, then a bottom tab. */
    private fun signInAndOpen(tabId: Int): DemoApp {
        val app = DemoApp().signIn()
        app.settleUntil(15) {
            val footer = app.texts().firstOrNull { Regex("permission \\w+ footer", RegexOption.IGNORE_CASE).matches(it) }
            if (footer != null && app.click(footer)) {
                val request = shadowOf(app.activity).lastRequestedPermission
                app.activity.onRequestPermissionsResult(
                    request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
                )
            }
            false
        }
        assertTrue(app.settleUntil { views(app).firstOrNull { it.id == tabId && it.isShown }?.performClick() == true })
        return app
    }

    /**
     * The page [T] presented over the profile covers it: drawn alone, its bottom corner (where it shows
     * nothing) is opaque, its background. Its toolbar shows [title] with the back button before it, and
     * a finger on back closes the page.
     */
    private inline fun <reified T : Fragment> presentedPageClosesByItsBack(app: DemoApp, title: String) {
        val page = app.fragment<T>()!!.requireView()
        val drawn = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also { page.draw(Canvas(it)) }
        assertEquals("the page below shows through", 255, Color.alpha(drawn.getPixel(0, page.height - 1)))
        val back = toolbarBack(app, title)
        assertTrue("no toolbar $title with its back on screen: ${app.texts()}", back != null)
        app.settle(1) // the app refuses screen changes within 700 ms of the last
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, back!!.centerX(), back.centerY(), 0).also {
                app.activity.window.decorView.dispatchTouchEvent(it)
                it.recycle()
            }
        }
        ShadowLooper.idleMainLooper()
        assertTrue("back did not close the page", app.settleUntil { app.fragment<T>() == null })
    }

    /** Window bounds of the back button before the toolbar's [title]: the tool bar's navigation button, or the Compose toolbar's. */
    private fun toolbarBack(app: DemoApp, title: String): RectF? {
        if (app.views().any { it.id == R.id.tool_bar_subtitle && (it as TextView).text.toString() == title }) {
            val button = app.views().last { it.id == R.id.tool_bar_menu_button } as ImageButton
            val at = IntArray(2).also { button.getLocationInWindow(it) }
            return RectF(0f, 0f, button.width.toFloat(), button.height.toFloat()).takeIf { button.drawable != null }
                ?.apply { offset(at[0].toFloat(), at[1].toFloat()) }
        }
        val nodes = app.semanticsNodes()
        val text = nodes.lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.equals(title, true) } }?.boundsInWindow
            ?: return null
        return nodes.lastOrNull {
            val bounds = it.boundsInWindow
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button && bounds.right <= text.left && bounds.top < text.bottom && bounds.bottom > text.top
        }?.boundsInWindow?.let { RectF(it.left, it.top, it.right, it.bottom) }
    }

    private fun webUrl(app: DemoApp): String? =
        views(app).filterIsInstance<WebView>().firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl }

    @Test
    fun messagesListRemoteActionsAndAlertViolations() {
        val app = signInAndOpen(R.id.messages)
        app.waitFor("Rlu banner lock success title")
        app.waitFor("Rhf history honk and flash success title")
        app.tap("Messages tab alerts")
        app.waitFor("Alerts violation start exceeding Continental GT")
    }

    private fun unreadBadgeShown(app: DemoApp): Boolean =
        app.views().filterIsInstance<BottomNavigationView>().firstOrNull()?.getBadge(R.id.messages)?.isVisible == true

    @Test
    fun unreadBadgeClearsOnceBothPagesAreSeenAndAlertViolationsAreDeleted() {
        // No page seen yet, as on a first start (an earlier test of this JVM may have seen them).
        Preferences.lastSeenActionMessagesDate.value = 0L
        Preferences.lastSeenAlertMessagesDate.value = 0L
        val app = signInAndOpen(R.id.messages)
        val violations = { WiremockService.getRecordedRequests()?.firstOrNull { it.name == "alerts-speedalert-violations" } }
        try {
            app.waitFor("Rlu banner lock success title")
            assertTrue("the alert page is not seen yet", unreadBadgeShown(app))
            app.tap("Messages tab alerts")
            app.waitFor("Alerts violation start exceeding Continental GT")
            assertTrue("badge still shown", app.settleUntil { !unreadBadgeShown(app) })
            val toolbar = app.views().filterIsInstance<Toolbar>().first { it.menu.findItem(R.id.delete_messages)?.isVisible == true }
            assertTrue("delete disabled", app.settleUntil { toolbar.menu.findItem(R.id.delete_messages).isEnabled })
            toolbar.menu.performIdentifierAction(R.id.delete_messages, 0)
            app.tap("Dialog button delete")
            assertTrue("violations not deleted", app.settleUntil { violations()?.state == "deleted" })
            // Every alert provider, geofencing included, deletes without an error.
            app.settle(2)
            assertFalse(app.shows("Messages delete error title"))
        } finally {
            violations()?.let { WiremockService.setScenarioState(it, "Started") }
        }
    }

    @Test
    fun profilePagesShowTheirRowsAndMyDetailsTheDemoUser() {
        val app = signInAndOpen(R.id.profile)
        app.waitFor("General profile vehicle connection")
        app.waitFor("General profile contact details")
        app.tap("Profile page account")
        app.waitFor("Account profile reset password")
        app.waitFor("Account profile copyright")
        app.tap("Profile page my details")
        app.waitFor("My details family name")
        app.waitFor("Demo")
        app.waitFor("My details forename")
        app.waitFor("Alex")
        app.waitFor("My details username")
        app.waitFor("demo@mail.example")
    }

    @Test
    fun contactDetailsListTheNumberAndACallDialsIt() {
        val app = signInAndOpen(R.id.profile)
        app.tap("General profile contact details")
        app.tap("Contact my bentley title")
        app.tap("+44 20 7946 0000")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent?.action)
        assertEquals("tel:+44 20 7946 0000", intent!!.data.toString())
        presentedPageClosesByItsBack<ContactDetailsFragment>(app, "Contact details title")
    }

    @Test
    fun vehicleConnectionShowsBluetoothAndWifiTabs() {
        val app = signInAndOpen(R.id.profile)
        app.tap("General profile vehicle connection")
        app.waitFor("Vehicle connection bluetooth agreement title")
        app.waitFor("Vehicle connection tab wifi")
        presentedPageClosesByItsBack<VehicleConnectionFragment>(app, "General profile vehicle connection")
    }

    @Test
    fun resetPasswordSendsTheRequestToTheDemoBackend() {
        val app = signInAndOpen(R.id.profile)
        app.tap("Profile page account")
        app.tap("Account profile reset password")
        app.tap("Reset password button")
        app.waitFor("Reset password success")
        presentedPageClosesByItsBack<ResetPasswordFragment>(app, "Reset password title")
    }

    @Test
    fun deleteAccountOpensTheDeletionPortal() {
        val app = signInAndOpen(R.id.profile)
        app.tap("Profile page account")
        app.tap("Account profile delete account")
        app.tap("DELETE ACCOUNT BUTTON")
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent?.component?.className)
        // The host activity the app asked for loads the account's deletion page.
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertTrue("not loaded: ${webUrl(app)}", app.settleUntil { webUrl(app)?.contains("account/manage/delete") == true })
    }

    @Test
    fun legalDocumentShowsTheDownloadedText() {
        val app = signInAndOpen(R.id.profile)
        app.tap("Profile page account")
        app.tap("Legal idk terms of use")
        val file = "URLDownloads/${LegalDocumentType.IDKTermsOfUse.documentId.lowercase()}.html"
        assertTrue("not loaded: ${webUrl(app)}", app.settleUntil { webUrl(app)?.endsWith(file) == true })
        assertTrue(java.io.File(java.net.URI(webUrl(app))).readText().contains("Demo legal document"))
    }

    @Test
    fun copyrightShowsTheLicences() {
        val app = signInAndOpen(R.id.profile)
        app.tap("Profile page account")
        app.tap("Account profile copyright")
        assertTrue("no licences loaded", app.settleUntil { webUrl(app)?.contains("licenses") == true })
    }
}
