/*
 * Adds companion factories that return fixed ServiceId values for remote park assist and privacy
 * mode.
 */
package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.rolesandrights.ServiceId

fun ServiceId.Companion.remoteParkAssist(): ServiceId = ServiceId("dda_pilopa_v1")

fun ServiceId.Companion.privacyMode(): ServiceId = ServiceId("lsd_v1")
