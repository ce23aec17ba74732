/*
 * Point-of-interest search errors, wrapping either a caught throwable or technical text.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class SearchPOIError: AppError(){
    class ExceptionOccured(val throwable: Throwable) : SearchPOIError()
    class Technical(val debugDescription: String) : SearchPOIError()
}
