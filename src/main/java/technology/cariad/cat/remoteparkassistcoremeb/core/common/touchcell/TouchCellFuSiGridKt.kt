/*
 * Finds the first cell whose rectangle contains a point, with edges inclusive; points on a shared
 * border go to the earlier cell in list order, and misses return TouchCell.EMPTY.
 */
@file:JvmName("TouchCellFuSiGridKt")

package technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell

internal fun List<TouchCell>.findTouchCell(
    touchPointPx: Point,
): TouchCell = find {
    it.topLeftPointPx.x <= touchPointPx.x &&
            touchPointPx.x <= it.bottomRightPoint.x &&
            it.topLeftPointPx.y <= touchPointPx.y &&
            touchPointPx.y <= it.bottomRightPoint.y
} ?: TouchCell.EMPTY
