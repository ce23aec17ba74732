/*
 * Lists the errors of the roles-and-rights area, each carrying a ContextualizedErrorContext. The
 * sealed class lets a when over its cases be checked for completeness.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class RolesAndRightsError(override val context: ContextualizedErrorContext) :
    ContextualizedError {

    class InvocationUrlInvalid(context: ContextualizedErrorContext) : RolesAndRightsError(context)
    class InvocationUrlMissing(context: ContextualizedErrorContext) : RolesAndRightsError(context)
    /**
     * Keeps the failed MBBError and takes its context from that error as the underlying context.
     */
    class SystemOperationListNotLoaded(val error: MBBError) : RolesAndRightsError(error.asUnderlyingContext())
}
