/*
 * Sealed error hierarchy for cryptographic operations. KeyError and PerformingCryptoError both
 * forward reason as the Exception message along with an optional cause, so callers can match every
 * case exhaustively.
 */
package technology.cariad.cat.keystore

/**
 * Represents an error that occurred during an cryptographic operation.
 */
sealed class CryptoError(
    /**
     * Returns the reason of the error.
     */
    val reason: String,
    override val cause: Throwable?
) : Exception(reason, cause) {
    class KeyError(reason: String, cause: Throwable?): CryptoError(
        reason = reason,
        cause = cause
    )

    class PerformingCryptoError(reason: String, cause: Throwable?): CryptoError(
        reason = reason,
        cause = cause
    )
}
