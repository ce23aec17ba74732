/*
 * Turns exceptions caught by the app into TechnicalError values whose description names the
 * exception type and carries its message. throwableToTechnicalError is the entry point. It hands
 * IOException and SAXException to their own mappers and falls back to TechnicalError.Unknown for
 * anything not listed.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.technical

import java.io.IOException
import java.io.InterruptedIOException
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import org.xml.sax.SAXException

/**
 * A when takes the first branch that matches, so SocketTimeoutException must stay above
 * InterruptedIOException, its Java superclass. If they were swapped, timeouts would be labelled
 * InterruptedIOException. Any IOException subclass not listed becomes Unknown with no underlying
 * error.
 */
internal fun IOException.ioExceptionToTechnicalError(): TechnicalError =
    when (this) {
        is SSLException -> TechnicalError.Specific("SSLException: $message")
        is SocketException -> TechnicalError.Specific("SocketException: $message")
        is SocketTimeoutException -> TechnicalError.Specific("SocketTimeoutException: $message")
        is InterruptedIOException -> TechnicalError.Specific("InterruptedIOException: $message")
        is MalformedURLException -> TechnicalError.Specific("MalformedURLException: $message")
        is UnknownHostException -> TechnicalError.Specific("UnknownHostException: $message")
        is UnsupportedEncodingException -> TechnicalError.Specific("UnsupportedEncodingException: $message")
        else -> TechnicalError.Unknown()
    }

/**
 * $exception is the exception this SAXException wraps, and it prints as null when it wraps none.
 */
internal fun SAXException.saxExceptionToTechnicalError(): TechnicalError =
    TechnicalError.Specific("SAXException: $exception, $message")

internal fun Throwable.throwableToTechnicalError(): TechnicalError =
    when (this) {
        is IOException -> this.ioExceptionToTechnicalError()
        is SAXException -> this.saxExceptionToTechnicalError()
        is IllegalArgumentException -> TechnicalError.Specific("IllegalArgumentException: $message")
        is IllegalStateException -> TechnicalError.Specific("IllegalStateException: $message")
        is JSONException -> TechnicalError.Specific("JSONException: $message")
        else -> TechnicalError.Unknown()
    }
