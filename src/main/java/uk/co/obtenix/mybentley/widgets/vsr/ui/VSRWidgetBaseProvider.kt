/*
 * Base widget provider that redraws each widget at the size fixed by its subclass whenever the
 * host updates or resizes it, and clears a widget's stored VIN when the widget is removed.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle

abstract class VSRWidgetBaseProvider(
    private val widgetSize: VSRWidgetViewBuilder.WidgetSize
) : AppWidgetProvider() {

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Options change when the widget is resized, so the layout is rebuilt for this one widget.
        val remoteViews = VSRWidgetViewBuilder.createRemoteViews(context, appWidgetId, widgetSize)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Each removed id loses its VIN through VSRWidgetManager, which then also refreshes that
        // id.
        appWidgetIds.forEach { VSRWidgetManager.clearVin(it) }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        appWidgetIds.forEach {
            val remoteViews = VSRWidgetViewBuilder.createRemoteViews(context, it, widgetSize)
            appWidgetManager.updateAppWidget(it, remoteViews)
        }
    }
}
