/*
 * Carries a throwable raised while encrypting a secure PIN as its cause, and reports it to callers
 * as MBBError.SecurePin wrapping a SecurePinError.Encryption.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBException
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.withThrowable

internal data class SecurePinEncryptionException(override val cause: Throwable): MBBException() {

    override fun toMBBError(): MBBError {
        return MBBError.SecurePin(SecurePinError.Encryption(context = ContextualizedErrorContext().withThrowable(cause)))
    }
}
