package uk.co.obtenix.mybentley.common.domain

/**
 * Sealed set of contact destinations with a single parameterless case.
 */
sealed class ContactTarget : AppNavigationEventTarget {
    class CallBentley : ContactTarget()
}
