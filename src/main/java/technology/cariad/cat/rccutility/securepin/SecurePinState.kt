/*
 * The state of the user's secure PIN as the backend reports it in "spinState": set up and usable,
 * not set up yet, or locked after too many wrong entries.
 */
package technology.cariad.cat.rccutility.securepin

import kotlinx.serialization.Serializable

@Serializable
enum class SecurePinState {
    DEFINED,
    NOT_DEFINED,
    LOCKED,
}
