/*
 * Defines the closed set of failures the GenX layer reports, each one a Throwable so it can be
 * thrown or carried as a failure value. Some cases wrap lower-level errors from Bluetooth, the
 * beacon scanner and signing, one carries a core status code, and Wi-Fi failures form their own
 * nested group.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.genx.bluetooth.BluetoothError
import technology.cariad.cat.genx.crypto.EdDSASigning

/**
 * Being sealed, a `when` over GenXError must cover every subtype listed here.
 */
sealed class GenXError : Throwable() {
    data class Bluetooth(val bluetoothError: BluetoothError) : GenXError()

    data class BeaconScanner(
        val beaconScannerError: technology.cariad.cat.beaconscanner.BeaconScanner.Error
    ) : GenXError()

    data class CoreGenX(
        val status: CoreGenXStatus, override val message: String
    ) : GenXError() {
        /**
         * Converts a raw integer status through getCoreGenXStatus before storing it, so callers
         * can pass the number directly.
         */
        constructor(status: Int, message: String) : this(
            status = status.coreGenXStatus, message = message
        )
    }

    /**
     * The message defaults to null and replaces Throwable's message.
     */
    data class ConnectNotAllowed(
        val reachability: Reachability, override val message: String? = null
    ) : GenXError()

    data class Signing(
        val signingError: EdDSASigning.Error
    ) : GenXError()

    /**
     * Unlike the data objects below, these plain objects get no generated toString.
     */
    object InvalidQRCodeData : GenXError()

    object InvalidQRCodeSignature : GenXError()

    object KeyExchangeCanceledByVehicle : GenXError()

    data object KeyExchangeAlreadyInProgress : GenXError()

    data object InvalidConnection : GenXError()

    data object TransportNotEnabled : GenXError()

    data object VehicleAlreadyClosed : GenXError()

    data object VehicleAntennaTransportNotAvailable : GenXError()

    data object VehicleAntennaTransportGotUnreachable : GenXError()

    data object VehicleAntennaAlreadyAvailable : GenXError()

    data object VehicleAntennaAlreadyPaired : GenXError()

    data object VehicleAntennaNotAvailable : GenXError()

    data object VehicleManagerAlreadyClosed : GenXError()

    /**
     * Nested sealed group, so callers can handle every Wi-Fi failure in a single branch.
     */
    sealed class Wifi : GenXError() {
        /**
         * Both values default to null and replace Throwable's own cause and message.
         */
        data class WebsocketConnectionNotPossible(
            override val cause: Throwable? = null, override val message: String? = null
        ) : Wifi()

        data object NotConnectedToWifi : Wifi() {
            override val message: String = "GenX is not connected to a Wifi"
        }

        /**
         * Both values must be passed explicitly, although either may be null.
         */
        data class BonjourFailed(
            override val cause: Throwable?,
            override val message: String?,
        ) : Wifi()

        data object Disabled : Wifi() {
            override val message: String = "Wifi is disabled"
        }
    }

    data object LocationPermissionNotGranted : GenXError()

    data object LocationNotEnabled : GenXError()

    object KeyExchangeClosedUnexpectedly : GenXError()
}
