/*
 * Whether the user still has the default S-PIN or has configured an own one, as the S-PIN flag
 * controller's answer tells.
 */
package de.ixmevex.bentleyconnector.spinflag

enum class SPinFlagState {
    DEFAULT_SPIN_SET,
    CUSTOM_SPIN_CONFIGURED
}
