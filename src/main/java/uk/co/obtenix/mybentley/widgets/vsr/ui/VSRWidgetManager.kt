/*
 * Single entry point for per-widget VIN state: each widget id keeps a selected VIN in preferences,
 * and every change is followed by a redraw. Widgets are found by asking AppWidgetManager for the
 * ids bound to each provider class. Each id is then drawn with the size paired with that provider.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.preferences.Preferences

object VSRWidgetManager {

    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(ApplicationContextProvider.applicationContext)

    /**
     * The order of this list sets the order in which providers are scanned by both clearAll and
     * refreshWidgets.
     */
    private val providerSizes: List<Pair<Class<out AppWidgetProvider>, VSRWidgetViewBuilder.WidgetSize>> = listOf(
        Pair(VSRWidgetSmallProvider::class.java, VSRWidgetViewBuilder.WidgetSize.SMALL),
        Pair(VSRWidgetMediumProvider::class.java, VSRWidgetViewBuilder.WidgetSize.MEDIUM),
        Pair(VSRWidgetLargeProvider::class.java, VSRWidgetViewBuilder.WidgetSize.LARGE)
    )

    //region Public Widget State Management Methods

    fun getVin(appWidgetId: Int): String {
        return Preferences.getSelectedVinPreference(appWidgetId).value
    }

    fun setVin(appWidgetId: Int, vin: String) {
        Preferences.getSelectedVinPreference(appWidgetId).value = vin
        refreshWidgets(appWidgetId)
    }

    fun clearVin(appWidgetId: Int) {
        // Clearing writes an empty string rather than removing the preference.
        Preferences.getSelectedVinPreference(appWidgetId).value = ""
        refreshWidgets(appWidgetId)
    }

    /**
     * Stops at the first provider that has any widgets, after clearing every widget of every
     * provider; if no widgets exist at all, nothing is written.
     */
    fun clearAll() {
        providerSizes.forEach {
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(ApplicationContextProvider.applicationContext, it.first))
            if (appWidgetIds.isNotEmpty()) {
                for (widget in providerSizes) {
                    appWidgetManager.getAppWidgetIds(ComponentName(ApplicationContextProvider.applicationContext, widget.first)).forEach { clearVin(it) }
                }
                return
            }
        }
    }

    /**
     * With null, every widget of every size is redrawn; with an id, only that widget is. For
     * example, id 7 found under the medium provider is rebuilt as MEDIUM.
     */
    fun refreshWidgets(forAppWidgetId: Int? = null) {
        providerSizes.forEach {
            val widgets: MutableList<Int> = mutableListOf()
            appWidgetManager.getAppWidgetIds(ComponentName(ApplicationContextProvider.applicationContext, it.first)).forEach { appWidgetId ->
                if (forAppWidgetId == null || appWidgetId == forAppWidgetId) {
                    widgets.add(appWidgetId)
                }
            }
            widgets.forEach { appWidgetId ->
                val remoteViews = VSRWidgetViewBuilder.createRemoteViews(ApplicationContextProvider.applicationContext, appWidgetId, it.second)
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
            }
        }
    }

    //endregion Public Widget State Management Methods
}
