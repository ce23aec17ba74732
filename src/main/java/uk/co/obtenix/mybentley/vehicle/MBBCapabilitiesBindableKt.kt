/*
 * Factory wrapping an MBB vehicle in an MBBCapabilitiesBindable.
 */
@file:JvmName("MBBCapabilitiesBindableKt")

package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.Vehicle as MBBVehicle

fun createBindable(mbbVehicle: MBBVehicle): MBBCapabilitiesBindable = MBBCapabilitiesBindable(mbbVehicle)
