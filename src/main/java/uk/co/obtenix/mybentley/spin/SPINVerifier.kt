/*
 * Maps secure PIN errors from the MBB library, and remote service errors that wrap them, onto
 * SPINErrorVerifier results. verifyMbbError does the actual sorting by error type and retry time.
 * remoteVerifier unwraps RemoteServicesError.MBB and runs the MBB verifier on the inner error.
 * verifyWith then converts the outcome to the outer error type, so an OtherFailure carries the
 * wrapper rather than the inner error.
 */
package uk.co.obtenix.mybentley.spin

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.utility.extensions.toOffsetDateTime

import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError

fun mbbVerifier(): SPINErrorVerifier<MBBError> =
    SPINErrorVerifier { verifyMbbError(it) }

/**
 * The shown branches never return Canceled; every MBB error becomes SPINLocked, WrongSPIN or
 * OtherFailure.
 */
fun verifyMbbError(error: MBBError): SPINErrorVerifier.Result<MBBError> =
    when(error) {
        is MBBError.SecurePin -> {
            when (val e = error.error) {
                is SecurePinError.Locked -> {
                    // A Locked error that has no retry time falls through the null-safe chain to
                    // OtherFailure, which carries the whole MBBError.
                    e.getRetryTime()
                        ?.toOffsetDateTime()
                        ?.let{ SPINErrorVerifier.Result.SPINLocked(it) }
                        ?: SPINErrorVerifier.Result.OtherFailure(error)
                }
                is SecurePinError.InvalidSecurePin -> {
                    val retryTime = e.getRetryTime()
                    // A retry time in the future means the SPIN is locked until then
                    if (retryTime != null && retryTime.time > System.currentTimeMillis()) {
                        SPINErrorVerifier.Result.SPINLocked(retryTime.toOffsetDateTime())
                    } else {
                        // Reached when the retry time is null or not after the current time, so
                        // the attempt counts as a plain wrong SPIN.
                        SPINErrorVerifier.Result.WrongSPIN()
                    }
                }
                is SecurePinError.AlreadySet,
                is SecurePinError.Required,
                is SecurePinError.V1NoLongerSupported,
                is SecurePinError.UnexpectedSecurePIN,
                is SecurePinError.Encryption -> {
                    // None of these cases carries a lock time or marks a wrong entry, so the
                    // original error is passed on unchanged.
                    SPINErrorVerifier.Result.OtherFailure(error)
                }
            }
        }
        else -> SPINErrorVerifier.Result.OtherFailure(error)
    }

fun remoteVerifier(): SPINErrorVerifier<RemoteServicesError> =
    SPINErrorVerifier { verifyRemoteError(it) }

fun verifyRemoteError(error: RemoteServicesError): SPINErrorVerifier.Result<RemoteServicesError> =
    when(error) {
        is RemoteServicesError.MBB -> mbbVerifier().verifyWith(error, error.mbbError)
    }

/**
 * Verifies [errorToVerify] and maps the outcome onto a result carrying [error] on other failures.
 */
fun <T, E> SPINErrorVerifier<T>.verifyWith(error: E, errorToVerify: T): SPINErrorVerifier.Result<E> =
    when(val result = verify(errorToVerify)) {
        is SPINErrorVerifier.Result.SPINLocked -> {
            SPINErrorVerifier.Result.SPINLocked(result.until)
        }
        is SPINErrorVerifier.Result.WrongSPIN -> {
            SPINErrorVerifier.Result.WrongSPIN()
        }
        is SPINErrorVerifier.Result.OtherFailure<T> -> {
            // Only this branch swaps its payload. The other branches carry no error, and are
            // rebuilt just to change the type parameter from T to E.
            SPINErrorVerifier.Result.OtherFailure(error)
        }
        is SPINErrorVerifier.Result.Canceled -> {
            SPINErrorVerifier.Result.Canceled()
        }
    }
