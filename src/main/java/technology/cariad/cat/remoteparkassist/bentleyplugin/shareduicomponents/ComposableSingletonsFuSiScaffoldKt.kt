/*
 * Shares two no-op BoxScope composable lambdas, one for box content and one for overlay content,
 * as static instances.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFuSiScaffoldKt {
    @kotlin.jvm.JvmField
    val emptyBoxContent: @Composable BoxScope.() -> Unit = { }

    @kotlin.jvm.JvmField
    val emptyOverlayContent: @Composable BoxScope.() -> Unit = { }
}
