/*
 * Defines how a vehicle's BLE support is exposed: a status bindable that is Unknown, Available
 * with an app, or Error, plus the antenna choice and VIN. selectAntenna maps antenna onto the
 * vehicle's inner or outer antenna, and clearApp reaches the app only through the current status.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.ValueBindable
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.VehicleAntenna
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError

/**
 * Holds the BLE identification status and the BLE [App] instance for a vehicle.
 */
interface BluetoothService<out App : BluetoothApp<*>> {
    /**
     * The BLE identification status.
     */
    val status: ValueBindable<out Status<App>>

    /**
     * The BLE identification error of the vehicle, if any.
     */
    val bleErrorBindable: ValueBindable<BLEIdent.Error?>

    val isServiceActive: Boolean

    val deactivationReason: DeactivationReason?

    fun isPrivacyCheckRequired(): Boolean

    /**
     * Returns the [VehicleAntenna] of [genxVehicle] that matches [antenna], or null when the
     * vehicle has no such antenna.
     */
    fun selectAntenna(genxVehicle: Vehicle): VehicleAntenna? {
        // The when has no else branch, so adding a value to Antenna stops this from compiling
        // until it is mapped.
        return when (antenna) {
            Antenna.INNER -> genxVehicle.innerAntenna
            Antenna.OUTER -> genxVehicle.outerAntenna
        }
    }

    val antenna: Antenna

    val vin: String

    /**
     * Does nothing unless the current status is Available.
     */
    fun clearApp() {
        (status.value as? Status.Available<*>)?.app?.clear()
    }

    sealed class Status<out App : BluetoothApp<*>> {
        /**
         * The BLE identification status is unknown.
         */
        class Unknown<App : BluetoothApp<*>> : Status<App>() {
            /**
             * Unknown has no equals override, so two Unknown instances compare by identity.
             */
            override fun toString(): String = "Unknown"
        }

        /**
         * The vehicle is available for BLE communication through [app].
         */
        class Available<out App : BluetoothApp<*>>(val app: App) : Status<App>() {
            /**
             * Equal when both wrap equal apps, whatever their type arguments; hashCode uses the
             * app alone to match.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Available<*>) return false

                if (app != other.app) return false

                return true
            }

            override fun hashCode(): Int {
                return app.hashCode()
            }

            override fun toString(): String = "Available($app)"
        }

        /**
         * An error occurred. The [BLEIdentError] describes the reason.
         */
        class Error<out App : BluetoothApp<*>>(val error: BLEIdentError) : Status<App>() {
            /**
             * Same rule as Available, keyed on the error, so two Error statuses with equal errors
             * count as the same status.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Error<*>) return false

                if (error != other.error) return false

                return true
            }

            override fun hashCode(): Int {
                return error.hashCode()
            }

            override fun toString(): String = "Error($error)"
        }
    }
}
