/*
 * Models each error as one of five kinds and turns it into the text shown to the user.
 * userfacingMessage picks the text by kind: Specific shows its description as it is, while
 * Internal, Network and Server place an optional description into a template for their kind, or
 * fall back to a generic string. Unknown always gives the generic unknown text. Each kind that has
 * a description can also be built from a string resource id and format args.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString

sealed class UserfacingError {
    /**
     * For example, Network("timeout") gives the network-with-description template filled with
     * "timeout", while Network() gives the plain network text.
     */
    val userfacingMessage: String?
        get() = when (this) {
            is Specific -> description
            is Internal -> description?.let { getFormattedString(R.string.error_internal_with_description, it) } ?: getFormattedString(R.string.error_internal)
            is Network -> description?.let { getFormattedString(R.string.error_network_with_description, it) } ?: getFormattedString(R.string.error_network)
            is Server -> description?.let { getFormattedString(R.string.error_server_with_description, it) } ?: getFormattedString(R.string.error_server)
            Unknown -> getFormattedString(R.string.error_unknown)
        }

    object Unknown : UserfacingError()
    class Server(val description: String? = null) : UserfacingError() {
        /**
         * The resource is resolved as soon as the object is built, so description always holds
         * finished text, never a resource id.
         */
        constructor(stringResource: Int, vararg formatArgs: Any) : this(getFormattedString(stringResource, *formatArgs))
    }

    class Network(val description: String? = null) : UserfacingError() {
        constructor(stringResource: Int, vararg formatArgs: Any) : this(getFormattedString(stringResource, *formatArgs))
    }

    /**
     * Unlike the other kinds, the description is required and is shown word for word, with no
     * template around it.
     */
    class Specific(val description: String) : UserfacingError() {
        constructor(stringResource: Int, vararg formatArgs: Any) : this(getFormattedString(stringResource, *formatArgs))
    }

    class Internal(val description: String? = null) : UserfacingError() {
        constructor(stringResource: Int, vararg formatArgs: Any) : this(getFormattedString(stringResource, *formatArgs))
    }
}
