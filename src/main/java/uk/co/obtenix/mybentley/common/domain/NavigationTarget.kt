/*
 * Sealed base for the steps below Navigation, such as search or last mile.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class NavigationTarget : AppNavigationEventTarget
