/*
 * Builds the set of GenX addresses used for remote park assist traffic, and converts GenX types
 * into park assist core types. Each address combines a service ID (regular or PPE), a use-case
 * number and a direction. allRPAAddresses gathers the full set, and allAddressWithoutTrajectories
 * takes the trajectory channels out of it. The other helpers map priorities to and from bytes,
 * GenX errors to a connection error status with a log message, and send-window states to
 * send-window statuses.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.util

import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.SendWindowState
import technology.cariad.cat.genx.protocol.Address
import technology.cariad.cat.genx.protocol.AddressDirection
import technology.cariad.cat.genx.protocol.GlobalServiceID
import technology.cariad.cat.genx.protocol.Priority
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.SendWindowStatus

/**
 * Removes both service variants of trajectory info (use case 3) and trajectory metadata (use case
 * 5), which leaves 16 of the 20 addresses. The subtraction depends on Address equality, because
 * the removed entries are new instances rather than the ones held in the full set.
 */
internal fun Address.Companion.allAddressWithoutTrajectories(): Set<Address> {
    return allRPAAddresses() - setOf(
        c2pNormalPrioTrajectoryInfo(),
        c2pNormalPrioTrajectoryInfoPPE(),
        c2pNormalPrioTrajectoryMetadata(),
        c2pNormalPrioTrajectoryMetadataPPE()
    )
}

/**
 * Holds the companion properties vehicleDataRequest and vehicleDataResponse, plus vehicle-to-phone
 * use cases 0 to 6 and phone-to-vehicle use cases 0 to 3 and 6. Vehicle-to-phone use cases 0 to 5
 * appear under both service IDs, and vehicle-to-phone use case 6 appears only under PPE. Every
 * phone-to-vehicle address uses the regular service ID.
 */
internal fun Address.Companion.allRPAAddresses(): Set<Address> {
    val addresses = setOf(
        vehicleDataRequest,
        vehicleDataResponse,
        c2pStaticInfoResponse(),
        c2pStaticInfoResponsePPE(),
        c2pHighPrio(),
        c2pHighPrioPPE(),
        c2pNormalPrioManeuverInfo(),
        c2pNormalPrioManeuverInfoPPE(),
        c2pNormalPrioTrajectoryInfo(),
        c2pNormalPrioTrajectoryInfoPPE(),
        c2pNormalPrioTrajectoryMetadata(),
        c2pNormalPrioTrajectoryMetadataPPE(),
        c2pNormalPrioVehicleInfo(),
        c2pNormalPrioVehicleInfoPPE(),
        c2prTPAParkingSpaceInfoPPE(),
        p2cStaticInformationRequest(),
        p2cHighPrioCyclicCommands(),
        p2cNormalPrioCommands(),
        p2cComfortCommands(),
        p2crTPAParkingSlotSelectionMessage()
    )

    return addresses
}

/**
 * The builders below differ only in service ID, use case and direction. The same number names
 * different channels in each direction: use case 3 is trajectory info from the vehicle but comfort
 * commands to it.
 */
internal fun Address.Companion.c2pHighPrio(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 1u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pHighPrioPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 1u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioManeuverInfo(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 2u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioManeuverInfoPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 2u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioTrajectoryInfo(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 3u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioTrajectoryInfoPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 3u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

/**
 * Trajectory metadata takes use case 5 and vehicle info takes 4, so the numbers do not follow the
 * order in which the builders are declared.
 */
internal fun Address.Companion.c2pNormalPrioTrajectoryMetadata(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 5u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioTrajectoryMetadataPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 5u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioVehicleInfo(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 4u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pNormalPrioVehicleInfoPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 4u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pStaticInfoResponse(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 0u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.c2pStaticInfoResponsePPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 0u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

/**
 * This is the only builder with no regular-service twin. Its phone-to-vehicle counterpart, use
 * case 6 below, uses the regular service ID instead.
 */
internal fun Address.Companion.c2prTPAParkingSpaceInfoPPE(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA_PPE(),
        globalMessageID = 6u,
        addressDirection = AddressDirection.VehicleToPhone
    )
}

internal fun Address.Companion.p2cComfortCommands(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 3u,
        addressDirection = AddressDirection.PhoneToVehicle
    )
}

internal fun Address.Companion.p2cHighPrioCyclicCommands(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 1u,
        addressDirection = AddressDirection.PhoneToVehicle
    )
}

internal fun Address.Companion.p2cNormalPrioCommands(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 2u,
        addressDirection = AddressDirection.PhoneToVehicle
    )
}

internal fun Address.Companion.p2cStaticInformationRequest(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 0u,
        addressDirection = AddressDirection.PhoneToVehicle
    )
}

internal fun Address.Companion.p2crTPAParkingSlotSelectionMessage(): Address {
    return Address(
        globalServiceID = GlobalServiceID.RPA(),
        globalMessageID = 6u,
        addressDirection = AddressDirection.PhoneToVehicle
    )
}

/**
 * The two service IDs share their first two bytes and differ only in the third (0x41 versus 0x40).
 * That difference alone separates regular addresses from PPE ones.
 */
internal fun GlobalServiceID.Companion.RPA(): GlobalServiceID {
    return GlobalServiceID(0x52u, 0x50u, 0x41u)
}

internal fun GlobalServiceID.Companion.RPA_PPE(): GlobalServiceID {
    return GlobalServiceID(0x52u, 0x50u, 0x40u)
}

/**
 * Encodes priorities as 0 (LOW) through 3 (HIGHEST); byteToPriority reverses this mapping.
 */
internal fun Priority.priorityToByte(): Byte {
    return when (this) {
        Priority.LOW -> 0
        Priority.MIDDLE -> 1
        Priority.HIGH -> 2
        Priority.HIGHEST -> 3
    }
}

/**
 * Returns a status and a log message only for connection-related errors, and null for key
 * exchange, scanning, QR, signing, antenna, location and transport errors. Failures on an existing
 * link (CoreGenX, invalid connection, closed vehicle) become ConnectionLostError. Bluetooth, Wi-Fi
 * and refused connects become ConnectionEstablishmentError. The when has no else, so a new
 * GenXError subtype will not compile until it is listed here.
 */
internal fun GenXError.errorToConnectionStatus(): Pair<ConnectionErrorStatus, String>? {
    return when (this) {
        is GenXError.CoreGenX -> Pair(
            first = ConnectionErrorStatus.ConnectionLostError,
            second = "CoreGenX error encountered: status = $status, message = $message"
        )
        is GenXError.InvalidConnection -> Pair(
            first = ConnectionErrorStatus.ConnectionLostError,
            second = "$this received"
        )
        is GenXError.VehicleAlreadyClosed -> Pair(
            first = ConnectionErrorStatus.ConnectionLostError,
            second = "$this received"
        )
        is GenXError.Bluetooth -> Pair(
            first = ConnectionErrorStatus.ConnectionEstablishmentError,
            second = "$this received"
        )
        is GenXError.Wifi -> Pair(
            first = ConnectionErrorStatus.ConnectionEstablishmentError,
            second = "$this received"
        )
        is GenXError.ConnectNotAllowed -> Pair(
            first = ConnectionErrorStatus.ConnectionEstablishmentError,
            second = "$this received"
        )

        is GenXError.KeyExchangeAlreadyInProgress,
        is GenXError.BeaconScanner,
        is GenXError.InvalidQRCodeData,
        is GenXError.InvalidQRCodeSignature,
        is GenXError.Signing,
        is GenXError.KeyExchangeCanceledByVehicle,
        is GenXError.KeyExchangeClosedUnexpectedly,
        is GenXError.VehicleManagerAlreadyClosed,
        GenXError.VehicleAntennaAlreadyAvailable,
        GenXError.VehicleAntennaAlreadyPaired,
        GenXError.VehicleAntennaNotAvailable,
        GenXError.VehicleAntennaTransportGotUnreachable,
        GenXError.VehicleAntennaTransportNotAvailable,
        GenXError.LocationNotEnabled,
        GenXError.LocationPermissionNotGranted,
        GenXError.TransportNotEnabled -> null
    }
}

/**
 * Reverses priorityToByte for the values 1 to 3. Any other byte, such as 0, 7 or -1, becomes LOW,
 * so decoding never fails.
 */
internal fun Byte.byteToPriority(): Priority {
    return when (this) {
        1.toByte() -> Priority.MIDDLE
        2.toByte() -> Priority.HIGH
        3.toByte() -> Priority.HIGHEST
        else -> Priority.LOW
    }
}

/**
 * Maps one-to-one, with CAPACITY_AVAILABLE becoming NOT_FULL.
 */
internal fun SendWindowState.toSendWindowStatus(): SendWindowStatus {
    return when (this) {
        SendWindowState.FULL -> SendWindowStatus.FULL
        SendWindowState.CAPACITY_AVAILABLE -> SendWindowStatus.NOT_FULL
    }
}
