/*
 * The kinds of banner the park-assist screens show.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

enum class RpaBannerType {
    INFORMATION,
    WARNING
}
