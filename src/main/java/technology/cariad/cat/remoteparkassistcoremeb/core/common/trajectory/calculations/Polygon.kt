/*
 * A closed outline given by its vertices in order.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

data class Polygon(val vertices: List<Vector2D>)
