/*
 * Logged-in navigation destination; next may be null when no NavigationTarget is given.
 */
package uk.co.obtenix.mybentley.common.domain

data class Navigation(val next: NavigationTarget? = null) : LoggedInTarget()
