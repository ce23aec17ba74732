/*
 * Logged-in profile destination with an optional, nullable ProfileTarget step.
 */
package uk.co.obtenix.mybentley.common.domain

data class Profile(val next: ProfileTarget?) : LoggedInTarget()
