/*
 * Assigns UserfacingErrorIdentifier codes to thrown exceptions by checking their type from the
 * most to the least specific. The Throwable mapping handles argument, state and JSON errors
 * directly, sends IOException to the IO mapping and SAXException to the SAX one, and falls back to
 * EX.UND for anything else.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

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
 * Branches match in order, so subclasses share their parent's code: a NumberFormatException yields
 * EX.1. A SocketTimeoutException reaches the IO mapping, passes the SSLException and
 * SocketException checks, and yields IO.3.
 */
internal fun Throwable.toExceptionUserfacingErrorIdentifier() = when (this) {
    is IllegalArgumentException -> UserfacingErrorIdentifier("EX.1")
    is IllegalStateException -> UserfacingErrorIdentifier("EX.2")
    is IOException -> this.toIOUserfacingErrorIdentifier()
    is SAXException -> this.toSAXUserfacingErrorIdentifier()
    is JSONException -> UserfacingErrorIdentifier("EX.JSON")
    else -> UserfacingErrorIdentifier("EX.UND")
}

/**
 * Every SAXException gets the same SAX.UND code, whatever its subclass.
 */
internal fun SAXException.toSAXUserfacingErrorIdentifier() = UserfacingErrorIdentifier("SAX.UND")

/**
 * SocketTimeoutException is a subclass of InterruptedIOException, so it has to be matched first.
 */
internal fun IOException.toIOUserfacingErrorIdentifier() = when (this) {
    is SSLException -> UserfacingErrorIdentifier("IO.1")
    is SocketException -> UserfacingErrorIdentifier("IO.2")
    is SocketTimeoutException -> UserfacingErrorIdentifier("IO.3")
    is InterruptedIOException -> UserfacingErrorIdentifier("IO.4")
    is MalformedURLException -> UserfacingErrorIdentifier("IO.5")
    is UnknownHostException -> UserfacingErrorIdentifier("IO.6")
    is UnsupportedEncodingException -> UserfacingErrorIdentifier("IO.7")
    else -> UserfacingErrorIdentifier("IO.UND")
}
