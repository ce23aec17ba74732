/*
 * Supplies the web-radio RHMI bundle. Each read builds an Audials client from a partner id, a
 * secret and the app version, takes the engine of the shared Ktor client, and passes them with the
 * asset URI to the library WebRadioApp.
 */
package uk.co.obtenix.mybentley.rhmi.apps

import android.net.Uri
import technology.cariad.cat.audials.Audials
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import uk.co.obtenix.mybentley.backend.Secrets
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.gem.VersionInformation

class WebRadioApp : RHMIApp()
{
    companion object

    fun getAssetUri(): Uri
    {
        return Uri.parse("assets://WebradioBentley.rhmiapp")
    }

    override val bundle: RhmiAppBundle
        get()
    {
        val applicationContext = applicationContext
        val assetUri = getAssetUri()
        val secret = Secrets.getAudialsSecret2()
        val appVersion = VersionInformation.getAppVersion()
        val configuration = Audials.Configuration("AUDIALS_PARTNER_ID", secret, "CarCompanion", appVersion)
        val client = Audials.Client(configuration)
        val engine = BackendManager.ktorHttpClient.engine

        // The anonymous subclass adds no overrides.
        return object : technology.cariad.cat.rhmi.webradio.WebRadioApp(applicationContext, assetUri, client, engine)
        {
        }
    }
}
