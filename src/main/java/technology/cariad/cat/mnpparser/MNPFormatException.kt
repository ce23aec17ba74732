package technology.cariad.cat.mnpparser

/**
 * The MNPFormatException is an exception for the MNPParser.
 *
 * @param message message The validation error message
 *
 */
data class MNPFormatException(override val message: String?) : Throwable(message)
