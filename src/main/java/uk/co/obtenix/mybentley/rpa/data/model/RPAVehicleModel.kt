/*
 * Pairs a model with its drawable and its dimensions for the park-assist table.
 * defaultVehicleDimensions supplies the fallback used when a model has no entry.
 */
package uk.co.obtenix.mybentley.rpa.data.model

import androidx.annotation.DrawableRes
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions
import uk.co.obtenix.mybentley.config.BentleyModel

data class RPAVehicleModel(
    val model: BentleyModel,
    @DrawableRes val imageResource: Int,
    val vehicleDimensions: VehicleDimensions,
)

fun defaultVehicleDimensions(): VehicleDimensions = VehicleDimensions(0.988, 1.141, 3.175, 1.9, 0.18)
