/*
 * Converts between nullable Floats and TargetTemperatureMeasurement in the user's preferred unit,
 * and a null input gives null.
 */
@file:JvmName("RPCTemperatureKt")

package uk.co.obtenix.mybentley.rpc

import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement

fun Float?.toTargetTemperatureMeasurement(): TargetTemperatureMeasurement? {
    return this?.let {
        TargetTemperatureMeasurement(it.toDouble(), RPCTemperature.getTemperatureUnit())
    }
}

fun TargetTemperatureMeasurement?.toTemperatureFloat(): Float? {
    // The measurement is converted to the preferred unit first, so a stored value in another unit
    // comes back in the user's unit.
    return this?.convertTo(RPCTemperature.getTemperatureUnit())?.toFloat()
}
