/*
 * Declares the internal side of a vehicle: antenna added and removed callbacks keyed by a raw
 * antenna integer, access to its inner and outer antennas, and add, remove and update operations
 * that each return a GenXError or null.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.genx.crypto.CredentialStore
import technology.cariad.cat.genx.protocol.data.LinkParameters

internal interface InternalVehicle : Vehicle, Referencing {
    fun onAntennaAdded(cgxAntenna: Int)

    fun onAntennaRemoved(cgxAntenna: Int)

    val deviceInformation: DeviceInformation

    override val innerAntenna: InternalVehicleAntenna.Inner?

    override val outerAntenna: InternalVehicleAntenna.Outer?

    val genXDispatcher: GenXDispatcher

    /**
     * Like removeAntenna and updateAntenna, this is marked RequiresGenXDispatch. When callers omit
     * the link parameter request values, a default instance is used.
     */
    @RequiresGenXDispatch
    fun addAntenna(
        antennaInformation: VehicleAntenna.Information,
        linkedParameterRequestValues: LinkParameters.RequestValues = LinkParameters.RequestValues(),
        credentialStore: CredentialStore,
        supportedTransports: Set<TransportType>
    ): GenXError?

    @RequiresGenXDispatch
    fun removeAntenna(antenna: Antenna): GenXError?

    @RequiresGenXDispatch
    fun updateAntenna(
        antennaInformation: VehicleAntenna.Information,
        credentialStore: CredentialStore
    ): GenXError?

    fun setClientManagerState(transportType: TransportType, enabled: Boolean)
}
