/*
 * Turns exceptions into UserfacingError values. The Throwable entry point routes IOException and
 * SAXException to their own overloads, maps IllegalArgumentException to an internal error and
 * everything else to Unknown. The IOException overload gives network failures a message resource
 * and treats malformed URLs and encodings as internal errors.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import java.io.IOException
import java.io.InterruptedIOException
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import org.xml.sax.SAXException

import uk.co.obtenix.mybentley.R

fun IOException.mapToUserfacingError(): UserfacingError {
    // Branch order matters because the first matching subtype wins. SocketTimeoutException is
    // itself an InterruptedIOException, so testing it first keeps timeouts from getting the
    // interrupted message.
    return when (this) {
        is SSLException -> UserfacingError.Network(R.string.error_network_ssl)
        is SocketException -> UserfacingError.Network(R.string.error_network_socket)
        is SocketTimeoutException -> UserfacingError.Network(R.string.error_network_socket_timeout)
        is InterruptedIOException -> UserfacingError.Network(R.string.error_network_interrupted)
        is MalformedURLException -> UserfacingError.Internal()
        is UnknownHostException -> UserfacingError.Network()
        is UnsupportedEncodingException -> UserfacingError.Internal()
        else -> UserfacingError.Unknown
    }
}

fun Throwable.mapToUserfacingError(): UserfacingError {
    return when (this) {
        is IOException -> {
            // The smart cast makes this call resolve to the IOException overload, so it does not
            // recurse.
            mapToUserfacingError()
        }
        is SAXException -> {
            mapToUserfacingError()
        }
        is IllegalArgumentException -> {
            UserfacingError.Internal()
        }
        else -> UserfacingError.Unknown
    }
}

fun SAXException.mapToUserfacingError(): UserfacingError {
    return UserfacingError.Internal()
}
