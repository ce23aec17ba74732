/*
 * The groups a banner belongs to, one per app area; banners of one group can be found and replaced
 * together. Subclasses must live in this package and module.
 */
package de.ixmevex.bentleyui.components

sealed class BannerGroup {
    data object ADD_VEHICLE : BannerGroup()
    data object ALERTS : BannerGroup()
    data object BACKEND_EXCEPTION : BannerGroup()
    data object DEBUG_SETTINGS_CATALOG : BannerGroup()
    data object GENERAL : BannerGroup()
    data object LAST_MILE : BannerGroup()
    data object MESSAGES : BannerGroup()
    data object NAVIGATION : BannerGroup()
    data object ONBOARDING : BannerGroup()
    data object PROFILE : BannerGroup()
    data object RAH : BannerGroup()
    data object RHF : BannerGroup()
    data object RTS : BannerGroup()
    data object SERVICES_ACTIVATION : BannerGroup()
    data object SETTINGS : BannerGroup()
    data object SPIN : BannerGroup()
    data object VEHICLE_UPDATE : BannerGroup()
    data object VSR : BannerGroup()
    data object VTS : BannerGroup()
}
