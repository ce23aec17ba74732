/*
 * Shows a reference screen of the palette colors: a fixed list of named color groups is laid out
 * in a three-column Compose grid that the fragment hosts as its view. Each group adds one
 * full-width header row followed by one tile per color, and each tile shows a square swatch, the
 * color's name and its hex value. The hex text is built during composition from the color's own
 * float components, so it always matches the swatch drawn above it.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.bentleyui.theme.BentleyColorPalette
import de.ixmevex.compose.widgets.BentleyCard
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment

class UIElementsColorsFragment : BaseFragment() {

    /**
     * Starts as null and nothing here assigns it, so this screen supplies no screen name.
     */
    var screenName: String? = null

    /**
     * One section of the grid: the name becomes a header row and each item becomes a tile, in list
     * order.
     */
    private data class ColorGroup(
        val name: String,
        val items: List<ColorItem>
    ) {
        data class ColorItem(val name: String, val color: Color)
    }

    /**
     * Groups render top to bottom in this order, and the items of a group fill rows left to right.
     * A group whose size is not a multiple of three leaves its last row short, because the next
     * full-width header cannot fit beside the leftover tiles. For example, the four "Buttons"
     * colors give one full row and then a row holding a single tile.
     */
    private val colorGroups = listOf(
        ColorGroup(
            "Text, Icons, Dividers",
            listOf(
                ColorGroup.ColorItem("primaryBlack", BentleyColorPalette.Black),
                ColorGroup.ColorItem("secondaryBlack", BentleyColorPalette.Charcoal),
                ColorGroup.ColorItem("placeholderGrey", BentleyColorPalette.Grey),
                ColorGroup.ColorItem("iconGrey", BentleyColorPalette.MediumGrey),
                ColorGroup.ColorItem("alertBackgroundGrey", BentleyColorPalette.PaleGrey)
            )
        ),
        ColorGroup(
            "Text, Icons, Dividers",
            listOf(
                ColorGroup.ColorItem("primaryBlack", BentleyColorPalette.Black),
                ColorGroup.ColorItem("secondaryBlack", BentleyColorPalette.Charcoal),
                ColorGroup.ColorItem("placeholderGrey", BentleyColorPalette.Grey),
                ColorGroup.ColorItem("iconGrey", BentleyColorPalette.MediumGrey),
                ColorGroup.ColorItem("alertBackgroundGrey", BentleyColorPalette.PaleGrey)
            )
        ),
        ColorGroup(
            "Backgrounds",
            listOf(
                ColorGroup.ColorItem("thirdBlack", BentleyColorPalette.DarkGrey),
                ColorGroup.ColorItem("extraLight", BentleyColorPalette.LightGrey),
                ColorGroup.ColorItem("alertBackgroundGrey", BentleyColorPalette.PaleGrey),
                ColorGroup.ColorItem("cardBackgroundGrey", BentleyColorPalette.Cyan),
                ColorGroup.ColorItem("mainBackgroundGrey", BentleyColorPalette.White)
            )
        ),
        ColorGroup(
            "Buttons",
            listOf(
                ColorGroup.ColorItem("activeGreen", BentleyColorPalette.DeepTeal),
                ColorGroup.ColorItem("pressedGreen", BentleyColorPalette.DarkGreen),
                ColorGroup.ColorItem("disabledGreen", BentleyColorPalette.PaleSage),
                ColorGroup.ColorItem("oliveGreen", BentleyColorPalette.Olive)
            )
        ),
        ColorGroup(
            "Alerts & Notifications",
            listOf(
                ColorGroup.ColorItem("validStatusGreen", BentleyColorPalette.Green),
                ColorGroup.ColorItem("orange", BentleyColorPalette.Orange),
                ColorGroup.ColorItem("red", BentleyColorPalette.Red),
                ColorGroup.ColorItem("messageRed", BentleyColorPalette.LightSlate)
            )
        ),
        ColorGroup(
            "Development",
            listOf(
                ColorGroup.ColorItem("pink", BentleyColorPalette.Pink)
            )
        )
    )

    /**
     * Builds the whole view through the shared Compose helper, passing this fragment and the
     * inflater; the container and saved state are not used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return this@UIElementsColorsFragment.bentleyComposeViewForBaseFragment(inflater) {
            // Wraps the grid in the common toolbar content under a fixed title.
            ToolbarContent("UI Elements Colors") {
                BentleyColorOverview()
            }
        }
    }

    @Composable
    private fun BentleyColorOverview() {
        // Serves as both the column count and the header span, so changing it here keeps each
        // header spanning a full row.
        val maxColumns = 3
        // Puts spacing16 around the grid and between rows; the columns get no horizontal spacing,
        // so gaps between tiles come only from each tile's outer padding.
        LazyVerticalGrid(
            columns = GridCells.Fixed(maxColumns),
            modifier = Modifier.background(BentleyColorPalette.Cyan),
            contentPadding = PaddingValues(Spacings.spacing16),
            verticalArrangement = Arrangement.spacedBy(Spacings.spacing16),
            content = {
                colorGroups.forEach { colorGroup ->
                    // With a span of maxColumns, the item occupies the entire line.
                    // This acts like a Section Header.
                    item(
                        span = { GridItemSpan(maxColumns) }
                    ) {
                        BentleyStringText(colorGroup.name)
                    }

                    // Adds one grid item per color, each taking a single column.
                    items(colorGroup.items) { colorItem ->
                        ColorTile(
                            colorItem.name,
                            colorItem.color
                        )
                    }
                }
            }
        )
    }

    /**
     * The padding outside the card separates neighbouring tiles, and the padding inside keeps the
     * swatch and text off the card's edge.
     */
    @Composable
    private fun ColorTile(name: String, color: Color) {
        BentleyCard(
            modifier = Modifier.padding(Spacings.spacing4),
            content = {
                Column(
                    modifier = Modifier.padding(Spacings.spacing8)
                ) {
                    // aspectRatio(1f) makes the swatch as tall as its column is wide, so it stays
                    // square at any screen width.
                    Box(
                        modifier = Modifier
                            .background(color)
                            .aspectRatio(1f)
                    )
                    BentleyStringText(
                        name,
                        typography = BentleyTypography.tiny
                    )
                    // For example, an opaque pure red shows as "#FFFF0000".
                    BentleyStringText(
                        toHexColor(color),
                        typography = BentleyTypography.tiny
                    )
                }
            }
        )
    }

    /**
     * Scales a 0..1 channel to 0..255 and truncates toward zero before formatting it as two
     * uppercase hex digits. For example, 0.5 becomes 127.5, then 127, then "7F", and 1.0 becomes
     * 255, then "FF".
     */
    private fun toHexComponent(value: Float): String {
        val intValue = (value * 0xFF).toInt()
        return "%02X".format(intValue)
    }

    // Formats the color as #AARRGGBB.
    private fun toHexColor(color: Color): String {
        return buildString {
            append("#")
            // Alpha is appended first, so that the string reads as #AARRGGBB and not #RRGGBBAA.
            append(toHexComponent(color.alpha))
            append(toHexComponent(color.red))
            append(toHexComponent(color.green))
            append(toHexComponent(color.blue))
        }
    }
}
