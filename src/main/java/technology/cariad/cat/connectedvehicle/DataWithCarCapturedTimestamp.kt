package technology.cariad.cat.connectedvehicle

import java.time.OffsetDateTime

/**
 *  Properties that have been captured at a point in time.
 */

interface DataWithCarCapturedTimestamp {
    /**
     *  The timestamp when the car captured the data.
     */
    val capturedAt: OffsetDateTime?
}
