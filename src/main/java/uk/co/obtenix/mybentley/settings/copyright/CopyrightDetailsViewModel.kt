package uk.co.obtenix.mybentley.settings.copyright

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import java.io.File

import technology.cariad.cat.license.LicenseCSS
import technology.cariad.cat.license.LicenseManager
import technology.cariad.cat.license.LicenseStyle

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.gem.VersionInformation
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class CopyrightDetailsViewModel() : AndroidViewModel() {

    private val packageManager: PackageManager = ApplicationContextProvider.applicationContext.packageManager
    /**
     * The text is fixed at construction, so a later change of language code is not reflected in
     * it.
     */
    private val icpNumber : String =
        if (MarketRegionManager.getLanguageCode() == "zh")
            "津ICP备2022005781号-2A"
        else
            "ICP No. 2022005781-2A"

    suspend fun generateHTMLFile(): File? {
        // If the manager returns null, the asset is still read below but is not written anywhere,
        // and null reaches the fragment.
        val outputFile = LicenseManager.generateHtml(ApplicationContextProvider.applicationContext, createLicenseStyle())
        val assetManager = ApplicationContextProvider.applicationContext.assets

        // open throws if the asset is absent, and nothing here catches the exception, so it
        // propagates to the calling coroutine.
        val inputStream = assetManager.open("licenses/license.txt")
        val body = inputStream.bufferedReader().use { it.readText() }

        // writeText replaces whatever the manager wrote with the asset's text, encoded as UTF-8.
        outputFile?.writeText(body)

        return outputFile
    }

    private fun getAppName(): String
    {
        try
        {
            // The ApplicationInfoFlags overload exists from TIRAMISU onward, and older releases
            // take plain int flags.
            val applicationInfo: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getApplicationInfo(ApplicationContextProvider.applicationContext.applicationInfo.packageName, PackageManager.ApplicationInfoFlags.of(0))
            } else {
                packageManager.getApplicationInfo(ApplicationContextProvider.applicationContext.applicationInfo.packageName, 0)
            }

            return packageManager.getApplicationLabel(applicationInfo).toString()
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            // If the package lookup fails, the label falls back to a generic resource string.
            return getStringWithArgs(R.string.validation_generic_null_or_empty)
        }
    }

    private fun buildHtmlHeader(): String
    {
        // With a label L, versionName "1.2" and code 34, this gives a paragraph reading "L 1.2
        // (Build: 34)". A null version name leaves only "L " in the paragraph.
        var retVal = "<p style=\"font-family: Bentley\">"+ getAppName() + " " +  getVersionString()
        if (BentleyApplication.companionInstance.Yandex)
        {
            retVal += "</br>$icpNumber"
        }
        retVal += "</p>"
        return retVal
    }

    private fun createLicenseStyle(): LicenseStyle
    {
        // The colors are resolved from LocationProvider's context, not from the application
        // context used elsewhere in this class.
        val context = LocationProvider.applicationContext
        return LicenseStyle(name = getAppName(), version = getVersionString(), graphicHeader = true, customCss = LicenseCSS.Values(textColor = context.getColor(R.color.f),
            backgroundColor = context.getColor(R.color.k),
            fontFace = LicenseCSS.Values.FontFace(name = "BentleyLight", assetPath = "file:///android_asset/fonts/BentleyLight.otf")),
            description = buildHtmlHeader())
    }

    private fun getVersionString(): String
    {
        val pInfo = VersionInformation.packageInfo
        val versionName = pInfo?.versionName
        val versionCode = VersionInformation.getVersionCode()

        // The string is built only when versionName is non-null, for example "1.2 (Build: 34)".
        // Otherwise the method returns an empty string.
        val versionString = (versionName)?.let {"${versionName} (Build: ${versionCode})" }
        return versionString ?: ""
    }
}
