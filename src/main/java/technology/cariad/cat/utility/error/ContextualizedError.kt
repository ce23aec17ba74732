/*
 * An SDKError that carries a ContextualizedErrorContext: a reason, a VIN, an underlying error and a
 * uuid. reason reads the context's reason. describe names the error and prints its context, in
 * which nested errors describe themselves; description and explainer give that text to spans and
 * log lines.
 */
package technology.cariad.cat.utility.error

interface ContextualizedError : SDKError {
    val context: ContextualizedErrorContext

    val reason: String?
        get() = context.reason

    /**
     * The class name without its package, e.g. "Keychain$Error$Decryption", then the context.
     */
    fun describe(): String =
        "${javaClass.name.substringAfterLast('.')} $context"

    val description: String
        get() = describe()

    fun explainer(): String =
        describe()
}
