/*
 * Supplies an OpenLinkProvider implementation that holds an Android Context.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import android.content.Context

class BentleyOpenLinkProvider(private val context: Context) : OpenLinkProvider
