/*
 * Maps the VSR view-model enums to display resources. Public extension functions on each enum
 * forward to private resolve functions, which pick a drawable or string resource with a `when` and
 * then load it. Icons are tinted with vsr_icon_tint and fall back to a flat vsr_icon_placeholder
 * color drawable, so callers always get a non-null Drawable. Strings are read through
 * getStringWithArgs, so the label and status functions take no Context, while the icon functions
 * need one for resources and colors.
 */
package uk.co.obtenix.mybentley.vsr.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRMetricsViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricViewModel
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricViewModel.OpenStatus
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRVehicleMetricsViewModel

/**
 * Kinds with no icon of their own, such as AD_BLUE or the four tyre positions, still get a
 * drawable: the placeholder.
 */
fun VSRMetricsViewModel.Kind.getKindIcon(context: Context): Drawable {
    return resolveKindIcon(this, context)
}

fun VSRVehicleMetricsViewModel.Type.getTypeIcon(context: Context): Drawable {
    return resolveTypeIcon(this, context)
}

/**
 * The receiver picks the part and openValue picks its state; types other than the four handled
 * parts yield an empty string.
 */
fun VSRVehicleMetricViewModel.Type.getOpenStatusText(openValue: OpenStatus): String {
    return resolveOpenStatusText(this, openValue)
}

fun VSRMetricsViewModel.Kind.getKindLabel(): String {
    return resolveKindLabel(this)
}

fun VSRVehicleMetricsViewModel.Type.getTypeLabel(): String {
    return resolveTypeLabel(this)
}

private fun resolveKindIcon(kind: VSRMetricsViewModel.Kind, context: Context): Drawable {
    // The `when` is exhaustive, so a new Kind constant will not compile until it gets an icon or
    // the -1 marker; OIL_LEVEL and OIL_SERVICE share one icon.
    val resourceId = when (kind) {
        VSRMetricsViewModel.Kind.MILEAGE -> R.drawable.ic_vsr_mileage
        VSRMetricsViewModel.Kind.OIL_LEVEL, VSRMetricsViewModel.Kind.OIL_SERVICE -> R.drawable.ic_vsr_oil
        VSRMetricsViewModel.Kind.SERVICE_INSPECTION -> R.drawable.ic_vsr_service_inspection
        VSRMetricsViewModel.Kind.LIGHTS -> R.drawable.ic_vsr_lights
        VSRMetricsViewModel.Kind.HOOD -> R.drawable.ic_vsr_hood
        VSRMetricsViewModel.Kind.TRUNK -> R.drawable.ic_vsr_trunk
        VSRMetricsViewModel.Kind.AD_BLUE,
        VSRMetricsViewModel.Kind.TYRES_LEFT_FRONT,
        VSRMetricsViewModel.Kind.TYRES_RIGHT_FRONT,
        VSRMetricsViewModel.Kind.TYRES_LEFT_REAR,
        VSRMetricsViewModel.Kind.TYRES_RIGHT_REAR -> -1
    }

    // Only a real resource id is loaded; if getDrawable returns null, the `let` is skipped and
    // control falls through to the placeholder instead of returning.
    if (resourceId != -1) {
        ResourcesCompat.getDrawable(context.resources, resourceId, null)
            ?.apply { setTint(context.getColor(R.color.vsr_icon_tint)) }
            ?.let { return it }
    }

    // No icon for this kind (or it could not be loaded): plain colored placeholder
    return ColorDrawable(context.getColor(R.color.vsr_icon_placeholder))
}

/**
 * Uses the same load, tint and placeholder flow as resolveKindIcon, for the grouped DOORS, WINDOWS
 * and TYRES sections.
 */
private fun resolveTypeIcon(type: VSRVehicleMetricsViewModel.Type, context: Context): Drawable {
    val resourceId = when (type) {
        VSRVehicleMetricsViewModel.Type.DOORS -> R.drawable.ic_vsr_doors
        VSRVehicleMetricsViewModel.Type.WINDOWS -> R.drawable.ic_vsr_windows
        VSRVehicleMetricsViewModel.Type.TYRES -> R.drawable.ic_vsr_tyres
    }

    if (resourceId != -1) {
        ResourcesCompat.getDrawable(context.resources, resourceId, null)
            ?.apply { setTint(context.getColor(R.color.vsr_icon_tint)) }
            ?.let { return it }
    }

    return ColorDrawable(context.getColor(R.color.vsr_icon_placeholder))
}

private fun resolveOpenStatusText(
    type: VSRVehicleMetricViewModel.Type,
    openValue: OpenStatus,
): String {
    // In every branch NOT_SUPPORTED shares the closed text, so a part without open-state support
    // reads as closed; INVALID has its own wording for each part.
    val stringResourceId = when (type) {
        VSRVehicleMetricViewModel.Type.DOOR -> when (openValue) {
            OpenStatus.OPEN -> R.string.vsr_door_open
            OpenStatus.CLOSED, OpenStatus.NOT_SUPPORTED -> R.string.vsr_door_closed
            OpenStatus.INVALID -> R.string.vsr_door_invalid
        }

        VSRVehicleMetricViewModel.Type.WINDOW -> when (openValue) {
            OpenStatus.OPEN -> R.string.vsr_window_open
            OpenStatus.CLOSED, OpenStatus.NOT_SUPPORTED -> R.string.vsr_window_closed
            OpenStatus.INVALID -> R.string.vsr_window_invalid
        }

        VSRVehicleMetricViewModel.Type.SUNROOF -> when (openValue) {
            OpenStatus.OPEN -> R.string.vsr_sunroof_open
            OpenStatus.CLOSED, OpenStatus.NOT_SUPPORTED -> R.string.vsr_sunroof_closed
            OpenStatus.INVALID -> R.string.vsr_sunroof_invalid
        }

        VSRVehicleMetricViewModel.Type.CONVERTIBLE_TOP -> when (openValue) {
            OpenStatus.OPEN -> R.string.vsr_convertible_top_open
            OpenStatus.CLOSED, OpenStatus.NOT_SUPPORTED -> R.string.vsr_convertible_top_closed
            OpenStatus.INVALID -> R.string.vsr_convertible_top_invalid
        }

        else -> null
    }

    // A null id from the `else` branch becomes an empty string through orEmpty instead of being
    // looked up.
    return stringResourceId?.getStringWithArgs().orEmpty()
}

/**
 * Every Kind has its own label, unlike the icons, where several kinds share one or have none; a
 * new Kind constant breaks this exhaustive `when` until a string is added.
 */
private fun resolveKindLabel(kind: VSRMetricsViewModel.Kind): String =
    when (kind) {
        VSRMetricsViewModel.Kind.MILEAGE -> R.string.vsr_metric_mileage
        VSRMetricsViewModel.Kind.OIL_LEVEL -> R.string.vsr_metric_oil_level
        VSRMetricsViewModel.Kind.OIL_SERVICE -> R.string.vsr_metric_oil_service
        VSRMetricsViewModel.Kind.AD_BLUE -> R.string.vsr_metric_ad_blue
        VSRMetricsViewModel.Kind.SERVICE_INSPECTION -> R.string.vsr_metric_service_inspection
        VSRMetricsViewModel.Kind.LIGHTS -> R.string.vsr_metric_lights
        VSRMetricsViewModel.Kind.HOOD -> R.string.vsr_metric_hood
        VSRMetricsViewModel.Kind.TRUNK -> R.string.vsr_metric_trunk
        VSRMetricsViewModel.Kind.TYRES_LEFT_FRONT -> R.string.vsr_metric_tyres_left_front
        VSRMetricsViewModel.Kind.TYRES_RIGHT_FRONT -> R.string.vsr_metric_tyres_right_front
        VSRMetricsViewModel.Kind.TYRES_LEFT_REAR -> R.string.vsr_metric_tyres_left_rear
        VSRMetricsViewModel.Kind.TYRES_RIGHT_REAR -> R.string.vsr_metric_tyres_right_rear
    }.getStringWithArgs()

/**
 * Gives the section titles for the three grouped metric types, loaded the same way as the kind
 * labels.
 */
private fun resolveTypeLabel(type: VSRVehicleMetricsViewModel.Type): String =
    when (type) {
        VSRVehicleMetricsViewModel.Type.DOORS -> R.string.vsr_vehicle_metrics_doors
        VSRVehicleMetricsViewModel.Type.WINDOWS -> R.string.vsr_vehicle_metrics_windows
        VSRVehicleMetricsViewModel.Type.TYRES -> R.string.vsr_vehicle_metrics_tyres
    }.getStringWithArgs()
