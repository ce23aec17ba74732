/*
 * Groups handbrake and engine flags, which may be null, with door and window status into one value
 * compared by content.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import technology.cariad.cat.remoteparkassistcoremeb.messages.WindowStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedDoorsAndFlapsStatus

data class FinishedScreenStatus(
    val isHandbrakeOn: Boolean?,
    val isEngineTurnedOff: Boolean?,
    val doorStatus: ParkingFinishedDoorsAndFlapsStatus,
    val windowsStatus: WindowStatus,
)
