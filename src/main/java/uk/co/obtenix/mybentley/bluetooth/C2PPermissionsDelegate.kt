/*
 * Answers the car-to-phone pairing manager's permission callbacks with fixed results. The
 * educational screen is always declined and every permission request reports granted. The
 * permission-denied screen only writes a log message.
 */
package uk.co.obtenix.mybentley.bluetooth

import technology.cariad.cat.car2phone.pairing.PairingManager.PermissionsDelegate
import technology.cariad.cat.car2phone.pairing.PairingManager.PermissionsDelegate.EducationalScreenResult
import technology.cariad.cat.car2phone.pairing.PairingManager.PermissionsDelegate.RequestPermissionResult
import technology.cariad.cat.car2phone.pairing.Permission
import technology.cariad.cat.logger.L

class C2PPermissionsDelegate : PermissionsDelegate {

    private companion object {
        fun educationalScreenMessage() =
            "C2P Pairing PermissionsDelegate.showEducationalScreen() not yet implemented!"

        fun permissionDeniedMessage() =
            "C2P Pairing PermissionsDelegate.showPermissionDeniedScreen() not yet implemented!"
    }

    /**
     * Nothing in this class sets this flag; isBackgroundLocationPermissionRequired() returns its
     * current value.
     */
    var educationalScreenShown = false

    override fun isBackgroundLocationPermissionRequired(): Boolean = educationalScreenShown
    /**
     * Logs a message and returns DECLINED for every permission without showing any screen.
     */
    override suspend fun showEducationalScreen(permission: Permission): EducationalScreenResult {
        L.logWarn {
            educationalScreenMessage()
        }
        return EducationalScreenResult.DECLINED
    }

    /**
     * Returns false for every permission, whatever is passed in.
     */
    override fun shouldShowExplanation(permission: Permission): Boolean {
        return false
    }


    // Permissions are granted by default
    override suspend fun requestPermission(permission: Permission): RequestPermissionResult {
        return RequestPermissionResult.GRANTED
    }

    override fun showPermissionDeniedScreen(permission: Permission) {
        L.logWarn {
            permissionDeniedMessage()
        }
    }
}
