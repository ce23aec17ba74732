/*
 * Declares every endpoint, client identifier and key the app needs to reach its backends, as
 * read-only properties that an implementation derives from the active environment and market. Only
 * microserviceUrls has a body, and it builds its map from portalAuthUrl and
 * vehicleTrackingServiceUrl, so whatever an implementation returns for those two also sets the
 * microservice routing.
 */
package uk.co.obtenix.mybentley.common.data.configuration

import android.net.Uri
import de.ixmevex.bentleyconnector.Microservice
import java.io.Serializable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.data.BackendEnvironment
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.CMSBackend
import uk.co.obtenix.mybentley.util.MarketRegionManager

interface BackendConfiguration : Serializable {

    val bleIdentificationServiceUrl: Uri

    val cmsBackend: CMSBackend

    val cmsBaseUrl: Uri

    val idkPortalUrl: Uri

    /**
     * This is the only nullable member, so callers must handle null even though the default
     * implementation always returns a string.
     */
    val cookiePolicyUrl: String?

    /**
     * The web page of the terms and conditions, linked from the analytics consent text. One fixed
     * address, like the cookie policy.
     */
    val termsAndConditionsUri: String
        get() = "https://www.automaker.example/en/pages/terms-and-conditions.html"

    val consentV1IdkUrl: Uri

    val consentV1Url: Uri

    val consentV3LegalUrl: Uri

    val consentV3UserUrl: Uri

    val customerProfileUrl: Uri

    val destinationSyncUrl: Uri

    val environment: BackendEnvironment

    val environmentName: String

    val flagsmithEnvironmentKey: String

    val hereBentleyAppCode: String

    val hereBentleyAppId: String

    val idkAccountUrl: Uri

    val idkClientIdAndroid: String

    val idkIdentityPortalUrl: Uri

    val isMock: Boolean

    val backendMode: BackendMode

    val mbbFalBaseUrl: Uri

    val mbbOAuthUrl: Uri

    val mbbMalBaseUrl: Uri

    /**
     * The map is built fresh on every read. China is tested before South Korea, so a China build
     * never gets vehicleTracking. China and South Korea both get spinFlagController, and only the
     * remaining markets leave it out. primaryUserNomination and spinFlagController share the same
     * portalAuthUrl.
     */
    val microserviceUrls: Map<Microservice, Uri>
        get() {
            return (if (BentleyApplication.isChina) {
                mapOf(
                    Microservice.primaryUserNomination to portalAuthUrl,
                    Microservice.spinFlagController to portalAuthUrl
                )
            } else {
                if (MarketRegionManager.isSouthKorea()) {
                    mapOf(
                        Microservice.primaryUserNomination to portalAuthUrl,
                        Microservice.spinFlagController to portalAuthUrl,
                        Microservice.vehicleTracking to vehicleTrackingServiceUrl
                    )
                } else {
                    mapOf(
                        Microservice.primaryUserNomination to portalAuthUrl,
                        Microservice.vehicleTracking to vehicleTrackingServiceUrl
                    )
                }
            })
        }

    val odpMalBaseUrl: Uri

    val portalAuthUrl: Uri

    val portalCoreUrl: Uri

    val redirectUri: Uri

    val vehicleTrackingServiceUrl: Uri
}
