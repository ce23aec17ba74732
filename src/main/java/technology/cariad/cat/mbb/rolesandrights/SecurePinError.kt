/*
 * Sorts secure PIN failures into a closed set of ContextualizedError cases, each carrying the
 * context it was raised with. Locked and InvalidSecurePin also carry an optional delay in seconds,
 * which callers turn into an absolute retry time.
 */
package technology.cariad.cat.mbb.rolesandrights

import java.util.Date
import java.util.concurrent.TimeUnit
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

sealed class SecurePinError(
    override val context: ContextualizedErrorContext
): ContextualizedError {
    override fun describe(): String {
        return super.describe()
    }

    /**
     * A secure PIN is required.
     */
    class Required(context: ContextualizedErrorContext) : SecurePinError(context)

    /**
     * Unexpected secure PIN error.
     */
    class UnexpectedSecurePIN(context: ContextualizedErrorContext) : SecurePinError(context)

    /**
     * Encrypting the secure PIN failed.
     */
    class Encryption(context: ContextualizedErrorContext) : SecurePinError(context)

    /**
     * The secure PIN is locked.
     * @param delay Retry the request after this number of seconds
     */
    class Locked(val delay: Long?, context: ContextualizedErrorContext) : SecurePinError(context)  {
        /**
         * Adds the delay to the clock at call time, not at creation time, so each call gives a
         * later date. A delay of 30 yields now plus 30000 ms, and a null delay yields null.
         */
        fun getRetryTime(): Date? {
            return delay?.let {
                Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it))
            }
        }
    }

    /**
     * The secure PIN is invalid.
     * @param delay Retry the request after this number of seconds, if given
     */
    class InvalidSecurePin(val delay: Long?, context: ContextualizedErrorContext) : SecurePinError(context) {
        /**
         * Uses the same computation as Locked, so a null delay means no retry time is known.
         */
        fun getRetryTime(): Date? {
            return delay?.let {
                Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it))
            }
        }
    }

    /**
     * Secure PIN V1 is no longer supported.
     */
    class V1NoLongerSupported(context: ContextualizedErrorContext) : SecurePinError(context)

    /**
     * The secure PIN is already set.
     */
    class AlreadySet(context: ContextualizedErrorContext) : SecurePinError(context)
}
