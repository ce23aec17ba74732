package technology.cariad.cat.connectedvehicle

import java.time.OffsetDateTime

/**
 * Properties that have been captured at a point in time.
 */
interface Captured {
    /**
     *  The timestamp of origin.
     */
    val capturedAt: OffsetDateTime
}
