/*
 * Describes the app to the auth service: its name, version and reverse-DNS id, the brand and
 * platform it runs as, the push platform and the OAuth scope. Client registration sends the name,
 * version, id, brand value and platform value in its body.
 */
package technology.cariad.cat.mbbauth

data class AppInformation(
    val appName: String,
    val appVersion: String,
    val reverseDNS: String,
    val deviceType: Brand,
    val platform: AppPlatform,
    val pushToken: PushPlatform,
    val scope: String,
) {
    enum class Brand(val value: String) {
        BENTLEY("bentley")
    }

    enum class AppPlatform(val value: String) {
        GOOGLE("google")
    }

    enum class PushPlatform {
        GOOGLE
    }
}
