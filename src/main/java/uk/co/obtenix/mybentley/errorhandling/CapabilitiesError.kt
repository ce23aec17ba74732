/*
 * Capability loading failures. The MBB and VCF cases wrap the failed source's error and adopt its
 * context as the underlying one, so the cause from either source can be traced. The remaining case
 * means no capability provider was registered.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class CapabilitiesError(
    context: ContextualizedErrorContext = ContextualizedErrorContext()
) : AppError(context) {
    class MBBCapabilitiesLoadFailed(val mbbError: MBBError) : CapabilitiesError(
        context = mbbError.asUnderlyingContext()
    )

    class VCFCapabilitiesLoadFailed(val vcfError: SDKError) : CapabilitiesError(
        context = vcfError.asUnderlyingContext()
    )

    object NoCapabilityProviderRegistered : CapabilitiesError()
}
