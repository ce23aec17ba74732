/*
 * Three nomination failures under AppError; only AssignError carries data, a message string.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class PrimaryUserNominationError : AppError() {
    class SecretStillProcessing : PrimaryUserNominationError()
    class SecretCreatedButNotAssigned : PrimaryUserNominationError()
    class AssignError(val message: String) : PrimaryUserNominationError()
}
