package uk.co.obtenix.mybentley.alerts.data.model

import technology.cariad.cat.mbb.alerts.Zone
import uk.co.obtenix.mybentley.util.kotlin.toMbbCoordinate
import uk.co.obtenix.mybentley.util.kotlin.toValidMbbCoordinate
import technology.cariad.cat.mbb.alerts.Circle as MbbCircle
import technology.cariad.cat.mbb.alerts.Ellipse as MbbEllipse
import technology.cariad.cat.mbb.alerts.Rectangle as MbbRectangle

/**
 * Converts the given library circle to app model.
 *
 * @return The [Circle].
 */
internal fun MbbCircle.fromLibraryCircle(): Circle? =
    coordinate.toValidMbbCoordinate()?.let { Circle(coordinate = it, radius = radius) }

/**
 * Convert the given [MbbEllipse] to [Circle].
 */
internal fun MbbEllipse.fromEllipse(): Circle? =
    coordinate.toValidMbbCoordinate()?.let { Circle(coordinate = it, radius = firstRadius) }

/**
 * Convert the given [MbbRectangle] to [Circle].
 */
internal fun MbbRectangle.fromRectangle(): Circle? =
    coordinate.toValidMbbCoordinate()?.let { Circle(coordinate = it, radius = width) }

/**
 * Converts the given circle to library type.
 *
 * @return The library circle.
 */
internal fun Circle.toLibraryCircle(): MbbCircle = MbbCircle(
    coordinate.toMbbCoordinate(),
    radius,
)

/**
 * Converts the given circle (ellipse) zone to an [MbbEllipse] zone.
 *
 * @return The [MbbEllipse] zone.
 */
internal fun Circle.toEllipseZone(): Zone = MbbEllipse(
    coordinate.toMbbCoordinate(),
    radius,
    radius,
)
