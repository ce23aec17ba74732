/*
 * A failed navigation result that keeps the requested value, an optional SDK error and a throwable
 * whose localized message toString prints.
 */
package uk.co.obtenix.mybentley.navigation.manager

import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.errorhandling.technicalDescription

class NavFailure<Type>(
    manager: POIManager<*>,
    value: Any?,
    private val throwable: Throwable,
    val error: SDKError?
) : NavResult<Type>(manager, value) {

    /**
     * With only an SDKError, a Throwable is built from its technical description so toString has a
     * message to show.
     */
    constructor(manager: POIManager<*>, value: Any?, error: SDKError)
            : this(manager, value, Throwable(error.technicalDescription()), error)

    override fun toString() =
        "NavFailure NavResult for $value " +
                "with ${manager::class.java.canonicalName} returned ${throwable.localizedMessage}"
}
