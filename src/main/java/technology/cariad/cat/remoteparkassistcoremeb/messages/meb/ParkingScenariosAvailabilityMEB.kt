/*
 * Holds five independent flags saying which parking scenarios are available, each false unless
 * passed in.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

/**
 * With no arguments, every scenario reads as unavailable; equality and copy cover all five flags.
 */
data class ParkingScenariosAvailabilityMEB(
    /**
     * If true - Parallel parking is available
     */
    val isParallelAvailable: Boolean = false,
    /**
     * If true - Perpendicular parking is available
     */
    val isPerpendicularAvailable: Boolean = false,
    /**
     * If true - Garage parking is available
     */
    val isGarageAvailable: Boolean = false,
    /**
     * If true - the Basic case is available
     */
    val isBasicAvailable: Boolean = false,
    /**
     * If true - TPA or AAA is available
     */
    val isTPAorAAAAvailable: Boolean = false
)
