/*
 * Adds companion factories that return fixed ParameterId values for shape and for remote window
 * closing.
 */
package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.rolesandrights.ParameterId

fun ParameterId.Companion.shape(): ParameterId = ParameterId("Shape")

fun ParameterId.Companion.remoteCloseWindow(): ParameterId = ParameterId("remote_close_window")

// The status report service's parameters that say which report features the vehicle offers; an
// operation list without them reads as supported (the callers fall back to true).
val ParameterId.Companion.vsrReport: ParameterId get() = ParameterId("vsrReport")

val ParameterId.Companion.vsrRequest: ParameterId get() = ParameterId("vsrRequest")

val ParameterId.Companion.vsrSchedule: ParameterId get() = ParameterId("vsrSchedule")

val ParameterId.Companion.vsrAutomatic: ParameterId get() = ParameterId("vsrAutomatic")
