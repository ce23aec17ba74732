package uk.co.obtenix.mybentley.common.domain

/**
 * Navigation event naming a target, an optional follow-up event and a deduplication id.
 */
data class AppNavigationEvent(
    val target: AppNavigationEventTarget,
    val followUpEvent: Event? = null,
    override val deduplicationID: String? = null
) : AppIntent
