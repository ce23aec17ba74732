/*
 * Root-level target that carries the next step inside the logged-in area.
 */
package uk.co.obtenix.mybentley.common.domain

data class LoggedIn(val next: LoggedInTarget): RootTarget()
