/*
 * Stand-in for the Flagsmith client's flag (see com.flagsmith.Flagsmith): a feature, whether it is
 * enabled, and its remote-config value.
 */
package com.flagsmith.entities

data class Flag(
    val feature: Feature,
    val featureStateValue: Any?,
    val enabled: Boolean,
)
