/*
 * Sealed base for destinations reached once logged in, nested under LoggedIn.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class LoggedInTarget : AppNavigationEventTarget
