/*
 * Exposes an OpenLinkProvider composition local that falls back to EmptyOpenLinkProvider when no
 * provider is set.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import androidx.compose.runtime.compositionLocalOf

fun defaultOpenLinkProvider():OpenLinkProvider = EmptyOpenLinkProvider

val LocalOpenLinkProvider = compositionLocalOf<OpenLinkProvider>{
    defaultOpenLinkProvider()
}
