package uk.co.obtenix.mybentley.common.domain

/**
 * Sealed general profile destinations; Contact may lead on to a contact target.
 */
sealed class GeneralProfileTarget : AppNavigationEventTarget {
    class Contact(val next: ContactTarget?) : GeneralProfileTarget()
}
