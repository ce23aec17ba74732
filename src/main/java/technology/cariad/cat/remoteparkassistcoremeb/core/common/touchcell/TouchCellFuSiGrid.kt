/*
 * Divides a display of the given pixel size into an 8-column by 31-row grid of equal cells, built
 * once at construction into cells. Companion helpers derive row height, column width and the
 * heights of the 6-row strips and the areas above them from the display height alone. They also
 * classify a row index as middle (19..24) or bottom (25..30). Lookup of the cell under a touch
 * point is done by findTouchCell over cells.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell

internal class TouchCellFuSiGrid(val deviceDisplayWidthPx: Float, val deviceDisplayHeightPx: Float) {

    val cells = createCells(deviceDisplayWidthPx, deviceDisplayHeightPx)

    companion object {
        const val CELL_COUNT_X = 8
        const val CELL_COUNT_Y = 31

        // The grid has CELL_COUNT_Y rows; the two strips at the bottom are 6 rows each
        // (rows 19..24 and rows 25..30).

        fun getLowerStripHeightPx(deviceDisplayHeightPx: Float) =
            getRowHeightPx(deviceDisplayHeightPx) * 6

        fun getBottomStripHeightPx(deviceDisplayHeightPx: Float) =
            getRowHeightPx(deviceDisplayHeightPx) * 6

        fun getFullHeightPx(deviceDisplayHeightPx: Float) = deviceDisplayHeightPx

        // Same value as the top area: the full height minus one 6-row strip, so 25 of 31 rows; at
        // 1550 px that is 1550 - 300 = 1250.
        fun getCellAreaHeightPx(deviceDisplayHeightPx: Float) =
            getTopAreaHeightPx(deviceDisplayHeightPx)

        fun getTopAreaHeightPx(deviceDisplayHeightPx: Float) =
            deviceDisplayHeightPx - getLowerStripHeightPx(deviceDisplayHeightPx)

        // Subtracts a second 6-row strip from the cell area, leaving 19 rows; at 1550 px that is
        // 1250 - 300 = 950.
        fun getMiddleAreaHeightPx(deviceDisplayHeightPx: Float) =
            getCellAreaHeightPx(deviceDisplayHeightPx) - getBottomStripHeightPx(deviceDisplayHeightPx)

        fun isMiddleRow(touchCellIndexY: Int) =
            touchCellIndexY in 19..24

        fun isBottomRow(touchCellIndexY: Int) =
            touchCellIndexY in 25..30

        fun getRowHeightPx(deviceDisplayHeightPx: Float) =
            deviceDisplayHeightPx / CELL_COUNT_Y

        fun getColumnWidthPx(deviceDisplayWidthPx: Float) =
            deviceDisplayWidthPx / CELL_COUNT_X

    }

    /**
     * Builds column by column, so a cell sits at list index x * 31 + y. For an 800x1550 display, w
     * = 100 and h = 50, and cell (2,3) gets top-left (200,150).
     */
    fun createCells(deviceDisplayWidthPx: Float, deviceDisplayHeightPx: Float): MutableList<TouchCell> =
        mutableListOf<TouchCell>().apply {
            val w = getColumnWidthPx(deviceDisplayWidthPx)
            val h = getRowHeightPx(deviceDisplayHeightPx)
            for (x in 0 until CELL_COUNT_X) {
                for (y in 0 until CELL_COUNT_Y) {
                    add(TouchCell(x, y, Point(x * w, y * h), w, h))
                }
            }
        }

}
