/*
 * Maps a BentleyRpaBanner onto the UI library's Banner, turning a null title or text into an empty
 * string.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import de.ixmevex.bentleyui.components.Banner

internal fun BentleyRpaBanner.toBanner(): Banner =
    when (type) {
        RpaBannerType.INFORMATION ->
            Banner.Information(title = title.orEmpty(), message = text.orEmpty())

        // Warnings become Error banners that also carry the icon, while information banners leave
        // it out.
        RpaBannerType.WARNING ->
            Banner.Error(
                title = title.orEmpty(),
                message = text.orEmpty(),
                icon = iconResource
            )
    }
