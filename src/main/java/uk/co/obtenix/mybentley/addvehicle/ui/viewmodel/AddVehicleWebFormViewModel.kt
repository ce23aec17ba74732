/*
 * Builds the add-vehicle web form, which points at the backend's addvin page with a redirect_uri
 * parameter. It carries the access token as a cookie on the base URI, plus the VIN and dealer when
 * they are given. Errors are logged and shown as a banner in the add-vehicle group.
 */
package uk.co.obtenix.mybentley.addvehicle.ui.viewmodel

import android.net.Uri
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.errorSdkError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleWebForm
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.webforms.Cookie
import uk.co.obtenix.mybentley.webforms.WebForm
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class AddVehicleWebFormViewModel(
    private val accessToken: String,
    private val vin: String?,
    private val dealerId: String?,
    val onWebViewClosed: () -> Unit
) : WebFormViewModel() {

    /**
     * baseUri and redirectUri must stay declared above webForm. Its initializer calls
     * buildWebFormUri and createCookies, which read both values during construction.
     */
    private val baseUri: Uri = BackendManager.createBackendConfiguration().portalCoreUrl
    private val redirectUri: Uri = BackendManager.createBackendConfiguration().redirectUri
    override val webForm: WebForm = AddVehicleWebForm(buildWebFormUri(), createCookies())

    override fun onError(error: SDKError) {
        L.errorSdkError(error) { "onWebViewError(): add vehicle error" }
        BannerNotification.presentSdkError(
            title = localizedString(R.string.add_vehicle_error),
            error,
            group = BannerGroup.ADD_VEHICLE
        )
    }

    /**
     * DIRECT_AUTH is always present. VIN and DEALERID are added only when non-null, so an empty
     * string still produces a cookie.
     */
    fun createCookies(): Set<Cookie> {
        return mutableSetOf(Cookie(baseUri.toString(), "DIRECT_AUTH", accessToken)).apply {
            vin?.let {
                add(Cookie(baseUri.toString(), "VIN", vin))
            }
            dealerId?.let {
                add(Cookie(baseUri.toString(), "DEALERID", dealerId))
            }
        }
    }

    /**
     * Appends the addvin segment after the base path and encodes the redirect URI as the
     * redirect_uri query value.
     */
    fun buildWebFormUri(): Uri {
        return baseUri.buildUpon()
            .appendPath("addvin")
            .appendQueryParameter("redirect_uri", redirectUri.toString()).build()
    }
}
