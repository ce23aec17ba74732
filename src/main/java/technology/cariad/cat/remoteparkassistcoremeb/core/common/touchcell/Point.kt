/*
 * Immutable float point for touch-cell geometry; plus adds the coordinates pairwise and dividedBy
 * divides both by one factor.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell

data class Point(val x: Float, val y: Float) {
    operator fun plus(otherPoint: Point): Point {
        return copy(x = this.x + otherPoint.x, y = this.y + otherPoint.y)
    }

    fun dividedBy(factor: Float): Point {
        return copy(this.x / factor, this.y / factor)
    }
}
