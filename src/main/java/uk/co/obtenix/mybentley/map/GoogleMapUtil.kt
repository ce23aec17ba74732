/*
 * Computes map bounds for a circle on a spherical Earth. Circle.bounds passes the circle's center
 * and radius to boundsAroundCenter. That function projects the center four times through
 * destinationPoint, at headings 0, 90, 180 and 270, and feeds the four points to a LatLngBounds
 * builder. destinationPoint applies the great-circle destination formula with a fixed mean Earth
 * radius in meters.
 */
package uk.co.obtenix.mybentley.map

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Returns the [LatLngBounds] of this [Circle].
 *
 * @return The bounds of the circle.
 */
fun Circle.bounds(): LatLngBounds = boundsAroundCenter(center, radius)

/**
 * Returns the bounds around a center. The bounds will be a square at 90° to the
 * center with a side length of 2 * [radiusInMeter].
 *
 * @param center The center around which the bounds will be created.
 * @param radiusInMeter The radius in meter around the center.
 *
 * @return The bounds of the square.
 */
fun boundsAroundCenter(center: LatLng, radiusInMeter: Double): LatLngBounds {
    // The list is destructured in order, so the headings 0, 90, 180 and 270 map to north, east,
    // south and west. For a 1000 m radius, north lies about 0.009° above the center, since 1000 /
    // 6371009 ≈ 0.000157 rad.
    val (north, east, south, west) = listOf(
        destinationPoint(center, radiusInMeter, 0.0),
        destinationPoint(center, radiusInMeter, 90.0),
        destinationPoint(center, radiusInMeter, 180.0),
        destinationPoint(center, radiusInMeter, 270.0)
    )

    return LatLngBounds.Builder()
        .include(north)
        .include(east)
        .include(south)
        .include(west)
        .build()
}

/**
 * Returns the destination point from this point having travelled the given
 * distance on the given initial bearing (bearing normally varies around path
 * followed).
 *
 * @param from The start point, and heading towards the destination.
 * @param distance The distance traveled, in same units as the radius.
 * @param heading The initial bearing (in degrees from north).
 *
 * @return The destination position.
 */
fun destinationPoint(from: LatLng, distance: Double, heading: Double): LatLng {
    // The radius is in meters, so the distance argument must be in meters too.
    val radius = 6371009.0
    val t = distance / radius // angular distance (in radians)
    val b = Math.toRadians(heading) // (true) heading
    val p = Math.toRadians(from.latitude) // (starting) latitude
    val l = Math.toRadians(from.longitude) // (starting) longitude
    val cosT = cos(t)
    val sinT = sin(t)
    val sinP = sin(p)
    val sinPT = sinT * cos(p)
    // A heading of 0 makes cos(b) equal 1, so this reduces to sin(p + t), which moves the point
    // straight north by t.
    val sinLatitude = cosT * sinP + cos(b) * sinPT
    val latitude = asin(sinLatitude)
    // The sine of the heading scales the east-west offset, so headings 0 and 180 leave the
    // longitude unchanged.
    val longitude = l + atan2(sin(b) * sinPT, cosT - sinP * sinLatitude)
    return LatLng(
        Math.toDegrees(latitude),
        Math.toDegrees(longitude)
    )
}
