/*
 * Describes the transport to a single antenna of one vehicle. Current state such as enablement,
 * connectability, reachability, transport state and car-to-phone mode is exposed as StateFlows.
 * Events and measurements are exposed as plain Flows. A caller opens a Connection with connect,
 * passing a Delegate. The Delegate then receives incoming messages and the drop notification for
 * that Connection, while send pushes messages out and reports failure through Result rather than
 * throwing. Both the transport and its connections carry the same Identifier type, so they can be
 * matched to each other.
 */
package technology.cariad.cat.genx

import java.io.Closeable
import java.io.IOException
import kotlin.Result
import kotlin.UShort
import kotlin.collections.emptySet
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import technology.cariad.cat.genx.crypto.RemoteCredentials
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.Message
import technology.cariad.cat.genx.protocol.data.LinkParameters

/**
 * A transport stack through which GenX talks to a vehicle antenna.
 */
interface VehicleAntennaTransport {

    /**
     * Because this is a data class, two identifiers are equal when vin, antenna and transport type
     * all match, so it works as a map or set key.
     */
    data class Identifier(
        val vin: String,
        val antenna: Antenna,
        val antennaTransportType: TransportType
    )
    /**
     * The vehicle and antenna and transport type that this concerns
     */
    val identifier: Identifier

    /**
     * Indicates whether transport is enabled or not.
     */
    val isTransportEnabled: StateFlow<Boolean>

    /**
     * Whether a connection may currently be opened through this transport.
     */
    val isConnectable: StateFlow<Boolean>

    /**
     * Being a StateFlow, this always holds a current value, which collectors receive immediately
     * on collection.
     */
    val reachability: StateFlow<Reachability>
    /**
     * The current state of this transport.
     */
    val transportState: StateFlow<TransportState>

    /**
     * Opens a connection to the given addresses.
     */
    suspend fun connect(
        connectionDelegate: Connection.Delegate,
        addresses: Set<Address> = emptySet()
    ): Result<Connection>

    /**
     * Returns the addresses used for the given service.
     */
    suspend fun addresses(globalServiceId: GlobalServiceID): List<Address>

    /**
     * Returns a function state for a service
     */
    suspend fun functionState(globalServiceId: GlobalServiceID): UByte

    /**
     * Provides a flow of link parameters updates.
     */
    val linkParameters: Flow<LinkParameters.ResponseValues>

    /**
     * Provides a flow of bytes reserved.
     */
    val bytesReserved: StateFlow<ByteArray>

    /**
     * Each emission is Unit and carries no data, so any updated details must be fetched through
     * the other suspend methods.
     */
    val serviceDiscoveryChanged: Flow<Unit>

    /**
     * The current car-to-phone mode of this transport.
     */
    val car2PhoneMode: StateFlow<Car2PhoneMode>

    /**
     * A number of transport errors may be exposed on this flow, conforming
     * to [GenXError]
     */
    val transportErrors: Flow<GenXError>

    /**
     * This is a plain Flow of kotlin.time Duration values, and unlike the StateFlow members it
     * exposes no current value to read synchronously.
     */
    val sendDurations: Flow<Duration>

    /**
     * This is also a plain Flow rather than a StateFlow, so there is no value property to read the
     * latest window state on demand.
     */
    val sendWindowState: Flow<SendWindowState>

    /**
     * An open connection to an antenna, used to send and receive messages.
     */
    interface Connection : Closeable {

        /**
         * Receives the events of a connection.
         */
        interface Delegate {
            /**
             * The connection has dropped.
             */
            @Throws(IOException::class)
            fun onConnectionDropped(connection: Connection, error: GenXError)

            /**
             * The connection has received an incoming message.
             */
            fun onConnectionReceived(connection: Connection, message: Message)
        }

        /**
         * The vehicle and antenna and transport type of this connection.
         */
        val identifier : Identifier

        /**
         * Sends a message over this connection.
         */
        suspend fun send(message: Message): Result<Unit>
    }

    /**
     * The antenna values from the Beacon
     *
     * @param remoteCredentials The Remote Credentials of the antenna
     * @param beaconMajor The beacon major value
     * @param beaconMinor The beacon minor value
     */
    @Serializable
    data class AntennaInformation(
        val remoteCredentials: RemoteCredentials,
        val beaconMajor: UShort,
        val beaconMinor: UShort
    )

    /**
     * Suspends until it can answer for a single Address, returning only a Boolean with no failure
     * detail.
     */
    suspend fun isAddressRegistered(address: Address): Boolean
}
