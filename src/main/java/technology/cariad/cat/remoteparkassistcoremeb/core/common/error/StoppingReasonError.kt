/*
 * Describes an error that exposes an InterruptionResolveAction through its type property.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.error

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction

interface StoppingReasonError {
    val type: InterruptionResolveAction
}
