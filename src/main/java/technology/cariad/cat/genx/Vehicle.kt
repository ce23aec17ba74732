/*
 * Models a vehicle reached through an inner and an outer antenna, exposing radio state as flows
 * and antenna changes as events.
 */
package technology.cariad.cat.genx

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable

interface Vehicle {
    val vin: String
    val innerAntenna: VehicleAntenna.Inner?
    val outerAntenna: VehicleAntenna.Outer?
    /**
     * A StateFlow always holds a current value, so new collectors get the present state at once.
     */
    val isBluetoothEnabled: StateFlow<Boolean>
    val isWifiEnabled: StateFlow<Boolean>
    val antennasChanged: Flow<AntennaEvent>

    /**
     * Added and updated events carry antenna information; removal carries only the antenna.
     */
    sealed class AntennaEvent {
        class AntennaAdded(
            val antenna: Antenna,
            val information: VehicleAntenna.Information
        ) : AntennaEvent()

        class AntennaUpdated(
            val antenna: Antenna,
            val information: VehicleAntenna.Information
        ) : AntennaEvent()

        class AntennaRemoved(
            val antenna: Antenna
        ) : AntennaEvent()
    }

    /**
     * Either antenna's information may be null, so a snapshot can hold one antenna or none.
     */
    @Serializable
    data class Information(
        val vin: String,
        val innerAntennaInformation: VehicleAntenna.Information?,
        val outerAntennaInformation: VehicleAntenna.Information?
    )
}
