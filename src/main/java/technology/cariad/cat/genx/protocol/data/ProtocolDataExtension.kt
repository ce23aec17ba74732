/*
 * Maps types from beacon scanning and device details into the protocol's data classes by copying
 * their fields.
 */
package technology.cariad.cat.genx.protocol.data

import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.genx.DeviceInformation

fun Beacon.toBeaconInformation(): BeaconInformation {
    // Only major and minor are taken from the beacon. The source is always OFFLINE and the last
    // argument is null.
    return BeaconInformation(major, minor, BeaconInformation.Source.OFFLINE, null)
}

fun DeviceInformation.toSmartphoneInformationResponse(): SmartphoneInformationResponse {
    return SmartphoneInformationResponse(
        phoneName = this.phoneName,
        appName = this.appName,
        manufacturerName = this.manufacturerName,
        modelName = this.modelName,
        swVersion = this.swVersion,
        appVersion = this.appVersion
    )
}
