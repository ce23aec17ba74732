/*
 * Sealed base for top-level targets such as LoggedIn, where target chains begin.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class RootTarget : AppNavigationEventTarget
