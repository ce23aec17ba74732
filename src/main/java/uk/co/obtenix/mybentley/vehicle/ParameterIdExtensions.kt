/*
 * Adds companion factories that return fixed ParameterId values for shape and for remote window
 * closing.
 */
package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.rolesandrights.ParameterId

fun ParameterId.Companion.shape(): ParameterId = ParameterId("Shape")

fun ParameterId.Companion.remoteCloseWindow(): ParameterId = ParameterId("remote_close_window")
