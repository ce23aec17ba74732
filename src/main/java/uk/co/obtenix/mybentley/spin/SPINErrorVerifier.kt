/*
 * Defines a functional verifier that sorts an error into a wrong SPIN, a lock with its end time, a
 * cancellation, or another failure carrying the error.
 */
package uk.co.obtenix.mybentley.spin

import java.time.OffsetDateTime

fun interface SPINErrorVerifier<ReturnType> {
    sealed class Result<out ErrorType> {
        class WrongSPIN<ErrorType>: Result<ErrorType>()
        data class SPINLocked<ErrorType>(val until: OffsetDateTime): Result<ErrorType>()
        data class OtherFailure<ErrorType>(val error: ErrorType): Result<ErrorType>()
        class Canceled<ErrorType>: Result<ErrorType>()
    }

    fun verify(error: ReturnType): Result<ReturnType>
}
