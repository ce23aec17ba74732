/*
 * The app's backend settings that a release build gets from its private configuration: client
 * ids, application ids and keys of the services the app talks to, and the signing certificate's
 * SHA-1 the signature check compares with. These are plain placeholders; with them the real
 * services refuse the app, while the demo mode answers from the app's own mock data.
 */
package uk.co.obtenix.mybentley.backend

object Secrets {
    const val appSignature = "placeholder-app-signature"

    const val firebaseQMApiKey = "placeholder-firebase-api-key"
    const val firebaseQMApplicationId = "1:000000000000:android:0000000000000000"
    const val firebaseQMProjectId = "placeholder-firebase-project"

    const val flagsmithEnvironmentKeyChinaLive = "placeholder-flagsmith-china-live"
    const val flagsmithEnvironmentKeyChinaSandbox = "placeholder-flagsmith-china-sandbox"
    const val flagsmithEnvironmentKeyRowLive = "placeholder-flagsmith-row-live"
    const val flagsmithEnvironmentKeyRowSandbox = "placeholder-flagsmith-row-sandbox"

    const val googlePlacesApiKey = "placeholder-google-places-key"
    const val googlePlacesClientId = "placeholder-google-places-client"

    const val hereBentleyAppCodeDev = "placeholder-here-app-code-dev"
    const val hereBentleyAppCodeLive = "placeholder-here-app-code-live"
    const val hereBentleyAppIDDev = "placeholder-here-app-id-dev"
    const val hereBentleyAppIDLive = "placeholder-here-app-id-live"

    const val idkClientIDAndroidChinaApproval = "placeholder-idk-client-china-approval"
    const val idkClientIDAndroidChinaDev = "placeholder-idk-client-china-dev"
    const val idkClientIDAndroidChinaLive = "placeholder-idk-client-china-live"
    const val idkClientIDAndroidRoWApproval = "placeholder-idk-client-row-approval"
    const val idkClientIDAndroidRoWDev = "placeholder-idk-client-row-dev"
    const val idkClientIDAndroidRoWLive = "placeholder-idk-client-row-live"
    const val idkClientIDAndroidSouthKoreaLive = "placeholder-idk-client-korea-live"
    const val idkClientIDAndroidSouthKoreaSandbox = "placeholder-idk-client-korea-sandbox"

    fun getAudialsSecret2(): String = "placeholder-audials-secret"
}
