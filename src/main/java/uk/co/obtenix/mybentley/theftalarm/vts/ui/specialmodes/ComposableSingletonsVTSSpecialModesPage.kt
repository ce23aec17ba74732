/*
 * Defines one composable content block for a lazy list item. It shows a centred text line from a
 * string resource with 16 horizontal and 24 vertical padding, then an indented list divider.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * The receiver is LazyItemScope, so this only runs as item content inside a lazy list, and the
 * divider always comes after the text.
 */
internal val `lambda-1`: @Composable() LazyItemScope.() -> Unit = {
    BentleyStringText(
        composeString(R.string.pp),
        Modifier.padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing24),
        textAlign = TextAlign.Center,
        typography = BentleyTypography.content
    )
    BentleyListIndentDivider()
}
