/*
 * Creates the distance calculator for the beacon library, passing it the context and the distance
 * model update URL from the active BeaconManager settings.
 */
package org.altbeacon.beacon.distance

import android.content.Context
import org.altbeacon.beacon.BeaconManager

class ModelSpecificDistanceCalculatorFactory : DistanceCalculatorFactory {
    override fun getInstance(context: Context): DistanceCalculator {
        val updateUrl = BeaconManager.getInstanceForApplication(context).activeSettings.distanceModelUpdateUrl
        return ModelSpecificDistanceCalculator(context, updateUrl)

    }
}
