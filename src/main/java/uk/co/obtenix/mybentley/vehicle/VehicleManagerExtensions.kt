/*
 * Answers yes-or-no questions over a list of vehicles, each true when at least one vehicle
 * qualifies and false for an empty list. The JvmName annotation gives the generated Java class the
 * name VehicleManagerKt.
 */
@file:JvmName("VehicleManagerKt")

package uk.co.obtenix.mybentley.vehicle

import technology.cariad.cat.mbb.rolesandrights.ServiceId
import uk.co.obtenix.mybentley.bluetooth.hasActiveRpaService
import uk.co.obtenix.mybentley.common.preferences.Preferences

/**
 * Both MIB2 variants count.
 */
val List<Vehicle>.isMib2Vehicle: Boolean
    get() = any { it.mainUnitType == MainUnitType.MIB2 || it.mainUnitType == MainUnitType.MIB2New }

val List<Vehicle>.isMib3Vehicle: Boolean
    get() = any { it.mainUnitType == MainUnitType.MIB3 }

fun List<Vehicle>.isAnyVehicleFlagged(): Boolean = any { it.isEnabled }
/**
 * A null list gives false.
 */
fun List<Vehicle>?.isAnyVehicleFlaggedAndUnrestricted(): Boolean = this?.any { it.isEnabled && it.bentleyVehicle.deactivated != true } ?: false

val List<Vehicle>.anyVehicleWithEnabledService: Boolean
    get() = when {
        // While the debug destination sync toggle is off, this is false whatever the vehicles'
        // services are.
        Preferences.Debug.destinationSyncFeatureToggle.value -> {
            any { it.getService(ServiceId.ncDestSyncV2)?.isEnabled ?: false }
        }
        else -> false
    }

fun List<Vehicle>.anyVehicleWithRefreshableRoles(): Boolean = any { it.services?.vtsService?.isAvailable ?: false }

fun List<Vehicle>.anyVehicleWithBleService(): Boolean = any { it.hasActiveRpaService() }
