package technology.cariad.cat.connectedvehicle

import java.time.OffsetDateTime

/**
 * Properties that have been captured at a point in time.
 */
interface Captured {
    /**
     *  The timestamp when the car captured the data, as the backend names it.
     */
    val carCapturedTimestamp: OffsetDateTime?
        get() = null

    /**
     *  The timestamp of origin.
     */
    val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp
}
