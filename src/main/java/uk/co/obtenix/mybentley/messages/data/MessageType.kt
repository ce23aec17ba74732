/*
 * Closed set of message kinds: two data objects with fixed toString names, and Violation, which
 * carries an AlertViolation, so a when over MessageType can be exhaustive.
 */
package uk.co.obtenix.mybentley.messages.data

import technology.cariad.cat.mbb.alerts.AlertViolation

/**
 * A message type. Can contain additional data specific to the type.
 */
sealed class MessageType {
    data object Rlu : MessageType() {
        override fun toString(): String = "Rlu"
    }

    data object Rhf : MessageType() {
        override fun toString(): String = "Rhf"
    }

    /**
     * A violation message.
     */
    class Violation(val alert: AlertViolation) : MessageType()
}
