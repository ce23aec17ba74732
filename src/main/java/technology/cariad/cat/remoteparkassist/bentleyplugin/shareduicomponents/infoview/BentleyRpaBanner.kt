/*
 * Holds what is needed to show a remote-park-assist banner, and builds the matching library Banner
 * once, when the object is created.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.theme.BentleyTypography

data class BentleyRpaBanner(
    val iconResource: Int? = null,
    val tint: Color = Color.Unspecified,
    val type: RpaBannerType = RpaBannerType.INFORMATION,
    val title: String? = null,
    val text: String? = null,
    val titleTypography: BentleyTypography? = null,
    val textTypography: BentleyTypography? = null,
    val isCloseable: Boolean = false
) {
    /**
     * This is declared in the class body, so equals leaves it out, and copy() builds a new one
     * from the copied values.
     */
    val banner = toBanner()
}
