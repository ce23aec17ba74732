/*
 * Log-file errors; ExceptionOccurred keeps whatever throwable was raised, of any type.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class LogFilesError : AppError() {
    class ExceptionOccurred(val exception: Throwable) : LogFilesError()
}
