package technology.cariad.cat.license

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val style = LicenseStyle(
        name = "App", version = "1.0 (Build: 1)", graphicHeader = true,
        customCss = LicenseCSS.Values(backgroundColor = 0xFF102030.toInt()), description = "<p>Open source</p>"
    )

    @Test
    fun buildsThePageFromTheBundledLicensesOnceAVersion() = runBlocking {
        val old = File(context.cacheDir, "licenses/licenses-0-old.html").apply { parentFile!!.mkdirs(); writeText("old") }

        val page = LicenseManager.generateHtml(context, style)!!
        val html = page.readText()

        assertTrue(html.contains("background-color:#102030"))
        assertTrue(html.contains("App uses <b>Kotlin Standard Library</b> classes"))
        assertTrue(html.contains("Apache License"))
        assertFalse(old.exists())
        page.writeText("cached")
        assertEquals("cached", LicenseManager.generateHtml(context, style)!!.readText())
    }

    @Test
    fun aPlistValueThatIsNotAStringIsRejected() {
        val plist = "<plist><dict><key>CFBundleName</key><string>Ktor</string><key>Count</key><integer>2</integer></dict></plist>"
        val error = runCatching { LicenseScanner.parseInfoPlist(plist.byteInputStream()) }.exceptionOrNull()
        assertTrue(error is org.xmlpull.v1.XmlPullParserException)
    }
}
