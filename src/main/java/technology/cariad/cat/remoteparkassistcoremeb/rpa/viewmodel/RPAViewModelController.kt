/*
 * The controller of one park-assist screen as the app's view models see it: one sub-interface a
 * screen, each adding to the screen's controller the values its view model reads at once. The
 * view-model controllers of this package implement them; the navigation hands the current one to
 * the app.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ConnectionEstablishmentController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveActivationController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveCorrectionController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFailedController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedDoorsAndFlapsStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.RPAController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ScenarioSelectionController
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.TouchDiagnosisController

/**
 * Being sealed, its direct subtypes are exactly the eight nested interfaces. A when over a
 * controller can list them and needs no else branch, and adding a screen interface makes such a
 * when fail to compile until it handles the new case. Each nested interface joins this base with
 * the matching rpa.controller interface.
 */
sealed interface RPAViewModelController : RPAController {

    /**
     * ConnectionEstablishment, TouchDiagnosis, DriveActivation, DriveCorrection and ParkingFailed
     * add nothing to their controllers. Only ScenarioSelection, Drive and ParkingFinished carry
     * extra values.
     */
    interface ConnectionEstablishment : RPAViewModelController, ConnectionEstablishmentController

    interface TouchDiagnosis : RPAViewModelController, TouchDiagnosisController

    /**
     * Unlike Drive and ParkingFinished, this screen exposes its values through functions rather
     * than properties.
     */
    interface ScenarioSelection : RPAViewModelController, ScenarioSelectionController {
        fun getCurrentScenario(): ScenarioSelectionOption
        fun isSelectionDisabled(): Boolean
        fun isStartParkingEnabled(): Boolean
        fun getError(): InterruptionError?
        fun isWaitingForScenarioConfirmation(): Boolean
        fun isScenarioConfirmationSuccessful(): Boolean
        fun getSupportedScenarios(): Set<ScenarioSelectionOption>
        fun getEnabledScenarios(): Set<ScenarioSelectionOption>
        fun getAvailableTPAManeuvers(): List<TPAManeuver>
        /**
         * Drive declares the same name as a property instead of a function.
         */
        fun isUndoActionSupported(): Boolean
    }

    interface DriveActivation : RPAViewModelController, DriveActivationController

    interface Drive : RPAViewModelController, DriveController {
        /**
         * Same nullable type that ScenarioSelection returns from getError.
         */
        val error: InterruptionError?
        val driveMovementStatus: DriveMovementStatus
        val isParkActionPossible: Boolean
        val isUndoActionPossible: Boolean
        val isInTargetPosition: Boolean
        val parkingManeuverStatus: ParkingManeuverStatus
        val currentScenario: ScenarioSelectionOption
        /**
         * Nullable, so the drive view model must cope with having no trajectory.
         */
        val vehicleTrajectory: TrajectoryData?
        val isUndoActionSupported: Boolean
    }

    interface DriveCorrection : RPAViewModelController, DriveCorrectionController

    /**
     * Several values here are nullable Booleans, so a view model has three cases to handle for
     * them, not two. The rest are plain values.
     */
    interface ParkingFinished : RPAViewModelController, ParkingFinishedController {
        val activeParkingManeuver: ParkingManeuverStatus
        /**
         * Null is a separate state from the UNKNOWN entry of ParkingFinishedDoorsAndFlapsStatus,
         * so readers must handle both.
         */
        val doorsAndFlapsStatus: ParkingFinishedDoorsAndFlapsStatus?
        val error: ParkingFinishedError?
        val hasUserTakenOverVehicle: Boolean
        val isAwaitingFinished: Boolean
        val isEngineTurnedOff: Boolean?
        val isHandbrakeActive: Boolean?
        val isHavingOpenWindows: Boolean?
        val isParkingFinishedWithoutWarnings: Boolean
        val isTargetPositionReached: Boolean
        val isCloseWindowsEnabled: Boolean
        val isClosingWindows: Boolean
        val isSafeLockActive: Boolean
        val isChargerUnlocking: Boolean
        val isSunroofAvailable: Boolean
    }

    interface ParkingFailed : RPAViewModelController, ParkingFailedController
}
