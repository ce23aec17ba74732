/*
 * The in-car app platforms a head unit reports in its info packet under "platform".
 */
package technology.cariad.cat.rhmi.service.vehicledata

enum class HmiPlatform(val platformName: String) {
    RHMI("RHMI"),
    HMISDK("HMISDK"),
    WEBAPPS("WEBAPPS"),
}
