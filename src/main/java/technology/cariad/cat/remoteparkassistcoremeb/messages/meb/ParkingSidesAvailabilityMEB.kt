/*
 * Holds three flags for which parking sides are available, all false unless set.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

/**
 * As a data class, equality compares all three flags.
 */
data class ParkingSidesAvailabilityMEB(
    /**
     * If true - Left side is available
     */
    val isLeftAvailable: Boolean = false,
    /**
     * If true - Right side is available
     */
    val isRightAvailable: Boolean = false,
    /**
     * If true - Straight side is available
     */
    val isStraightAvailable: Boolean = false
)
