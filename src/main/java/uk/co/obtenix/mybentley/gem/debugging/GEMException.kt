/*
 * Defines an unchecked exception whose message starts null and can be set later.
 */
package uk.co.obtenix.mybentley.gem.debugging

/**
 * Exception thrown on purpose to force a crash while debugging.
 */
class GEMException : RuntimeException() {

    override var message: String? = null

}
