/*
 * Holds one composable lazy-list item lambda that passes a settings string resource to the widget
 * BentleyStringText.
 */
package uk.co.obtenix.mybentley.spin.settings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Its receiver lets it run only inside a lazy list's item scope.
 */
val composableItem: @Composable LazyItemScope.() -> Unit = {
    BentleyStringText(text = R.string.spin_settings_item_text.composeString())
}
