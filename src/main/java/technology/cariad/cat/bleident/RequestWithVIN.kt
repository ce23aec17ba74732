/*
 * Extends the base request so that error contexts also carry the vehicle identifier. Subclasses
 * supply vin, which is read each time an error context is built.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.withVin

internal abstract class RequestWithVIN<ResultType>(connector: BLEIdent.Connector) : Request<ResultType>(connector) {
    abstract val vin: String

    override val errorContext: ContextualizedErrorContext
        get() = super.errorContext.apply {
            withVin(this@RequestWithVIN.vin)
            put(ContextualizedErrorContextKey.vehicleIdentifierKey(), this@RequestWithVIN.vin)
        }
}
