/*
 * Pairs a centre coordinate with a search radius and derives a radius clamped to the range 0 to
 * 50,000.
 */
package technology.cariad.cat.google.places

/**
 * A location to be used in a Places API search.
 *
 * @property cappedRadius The radius, capped to the range 0 to 50,000.
 *
 * @param coordinate The starting [Coordinate] to use.
 * @param radius The radius to search for.
 */
class SearchLocation(val coordinate: Coordinate, val radius: Int) {

    /**
     * Clamps by taking the max with 0, then the min with 50000: -10 gives 0, 1200 stays 1200, and
     * 70000 gives 50000.
     */
    val cappedRadius: Int = Math.min(Math.max(0, radius), 50000)

    // region Overrides

    override fun equals(other: Any?): Boolean {
        // Equality and hashing use the raw radius, not cappedRadius, so radii of 60000 and 70000
        // are unequal even though both cap to 50000.
        return when {
            this === other -> true
            other !is SearchLocation -> false
            this.coordinate != other.coordinate -> false
            this.radius != other.radius -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = coordinate.hashCode()
        result = 31 * result + radius.hashCode()

        return result
    }

    override fun toString(): String {
        return "SearchLocation(" +
                "coordinate=$coordinate, " +
                "radius=$radius" +
                ")"
    }

    // endregion
}
