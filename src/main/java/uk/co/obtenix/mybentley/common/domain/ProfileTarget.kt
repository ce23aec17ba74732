/*
 * Sealed base for the optional steps nested under a Profile target.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class ProfileTarget : AppNavigationEventTarget
