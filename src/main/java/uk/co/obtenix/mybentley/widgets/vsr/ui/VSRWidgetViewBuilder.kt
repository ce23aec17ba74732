/*
 * Builds the RemoteViews of one vehicle-status home-screen widget at its size. A widget without a
 * signed-in account or without its vehicle shows a message; otherwise it shows the vehicle's name,
 * whether it is locked and its range, the medium and large sizes also the fill level and the time
 * of the last status report, the large size also the vehicle's image. A tap opens the app.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

import android.app.PendingIntent
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.vehicle.lockStateLabel
import uk.co.obtenix.mybentley.widgets.vsr.ui.viewmodel.VSRWidgetStateViewModel

/**
 * Each call builds a fresh RemoteViews from the size's layout, fills it from the widget's current
 * state and sets the tap action.
 */
object VSRWidgetViewBuilder {

    /**
     * Each size carries the layout resource that its RemoteViews are inflated from.
     */
    enum class WidgetSize(@LayoutRes val layout: Int) {
        SMALL(R.layout.widget_vsr_small),
        MEDIUM(R.layout.widget_vsr_medium),
        LARGE(R.layout.widget_vsr_large),
    }

    fun createRemoteViews(context: Context, appWidgetId: Int, widgetSize: WidgetSize): RemoteViews {
        val views = RemoteViews(context.packageName, widgetSize.layout)
        // The state is looked up for this widget id, so each widget can show a different vehicle
        // or message.
        when (val state = VSRWidgetStateViewModel.forWidgetId(appWidgetId)) {
            VSRWidgetStateViewModel.NotLoggedIn -> showMessage(context, views, R.string.widget_vsr_logged_out)
            VSRWidgetStateViewModel.NotAvailable -> showMessage(context, views, R.string.widget_vsr_not_available)
            is VSRWidgetStateViewModel.WithData -> showData(context, views, widgetSize, state)
        }
        // With no launch intent for the package the widget gets no tap action. The widget id
        // doubles as the request code so that each widget keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            val intent = PendingIntent.getActivity(context, appWidgetId, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.widget_vsr_root, intent)
        }
        return views
    }

    /**
     * Both visibilities are set so the result does not depend on what the layout shows by default.
     */
    private fun showMessage(context: Context, views: RemoteViews, message: Int) {
        views.setViewVisibility(R.id.widget_vsr_content, View.GONE)
        views.setViewVisibility(R.id.widget_vsr_message, View.VISIBLE)
        views.setTextViewText(R.id.widget_vsr_message, context.getString(message))
    }

    private fun showData(context: Context, views: RemoteViews, widgetSize: WidgetSize, state: VSRWidgetStateViewModel.WithData) {
        views.setViewVisibility(R.id.widget_vsr_message, View.GONE)
        views.setViewVisibility(R.id.widget_vsr_content, View.VISIBLE)
        views.setTextViewText(R.id.widget_vsr_name, state.vehicleName)
        views.setImageViewResource(R.id.widget_vsr_lock, if (state.isLocked) R.drawable.ic_lock else R.drawable.ic_unlock)
        // With no lock state the label is left empty, while the icon still follows isLocked.
        views.setTextViewText(R.id.widget_vsr_lock_state, state.lockState?.lockStateLabel().orEmpty())
        // rangeDistance is split into the number text and the unit text, which fill two separate
        // views.
        val (range, unit) = state.rangeDistance
        views.setTextViewText(R.id.widget_vsr_range, range)
        views.setTextViewText(R.id.widget_vsr_range_unit, unit)
        // The small size stops here and shows only the name, the lock and the range.
        if (widgetSize == WidgetSize.SMALL) return

        views.setTextViewText(R.id.widget_vsr_level, context.getString(R.string.widget_vsr_level, state.rangeValue))
        // The range icon is set only when rangeCount is above zero; otherwise the layout's own
        // image stays.
        if (state.rangeCount > 0) views.setImageViewBitmap(R.id.widget_vsr_range_icon, state.rangeImage)
        // The time of the last report is formatted in the short localized style, with a separate
        // text when it is unknown.
        views.setTextViewText(
            R.id.widget_vsr_date,
            state.serviceDate?.let { context.getString(R.string.last_refresh, it.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))) }
                ?: context.getString(R.string.last_refresh_unknown)
        )
        if (widgetSize == WidgetSize.LARGE) {
            // When the state has no image resource, a fallback car image is shown instead.
            views.setImageViewResource(R.id.widget_vsr_image, state.labelResource ?: R.drawable.img_car_fallback)
        }
    }
}
