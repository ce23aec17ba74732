package uk.co.obtenix.mybentley.common.domain

/**
 * Sealed base for destinations reachable inside the car remote section.
 */
sealed class CarRemoteTarget : AppNavigationEventTarget
