/*
 * Login errors, also usable as ConnectorError. Cases that wrap an IdentityKit or BentleyError pass
 * it as the underlying context, so chain descriptions include it. Cases with nothing to wrap keep
 * the empty default context.
 */
package uk.co.obtenix.mybentley.errorhandling

import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class LoginError(context: ContextualizedErrorContext = ContextualizedErrorContext()) : AppError(context), ConnectorError {
    class LoadLoginWebAuthURLFailed(val error: IdentityKit.Error) :
            LoginError(context = error.asUnderlyingContext())
    class LoadUserInformationFailed(val error: IdentityKit.Error) :
            LoginError(context = error.asUnderlyingContext())
    /**
     * A nested sealed level groups failures of the same step; Timeout is its only case and uses
     * the default context.
     */
    sealed class LoadMbbUserFailed(context: ContextualizedErrorContext = ContextualizedErrorContext()) :
            LoginError(context) {
        object Timeout : LoadMbbUserFailed()
    }
    class LoadVehicleListFailed(val error: BentleyError) :
            LoginError(context = error.asUnderlyingContext())

    object UserAccountIsNotCreated : LoginError()
}
