/*
 * Lists park-assist function availability states, with a helper that returns only the available
 * ones.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class FunctionAvailabilityStatusMEB {
    NOT_AVAILABLE,
    PARKING_OUT,
    PARKING_IN;

    companion object {
        fun availableValues(): Array<FunctionAvailabilityStatusMEB> {
            // Yields PARKING_OUT then PARKING_IN.
            return FunctionAvailabilityStatusMEB.entries.toSet().minus(NOT_AVAILABLE).toTypedArray()
        }
    }
}
