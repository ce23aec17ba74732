package uk.co.obtenix.mybentley.cms.data.model

import kotlinx.serialization.Serializable

/**
 * Pairs a minimum version string with a forced-update switch that defaults to on.
 */
@Serializable
data class ForcedAppVersion(
    val minimumForcedAppVersion: String?,
    val isForcedUpdateEnabled: Boolean = true
)
