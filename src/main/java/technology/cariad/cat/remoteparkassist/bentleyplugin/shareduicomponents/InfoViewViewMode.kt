/*
 * Where a screen shows its info banners: in the drive layout or as a popup.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

enum class InfoViewViewMode {
    DRIVE,
    POPUP
}
