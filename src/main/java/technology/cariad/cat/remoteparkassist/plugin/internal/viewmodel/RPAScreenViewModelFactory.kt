/*
 * Picks the view model that matches the controller's current screen variant. The when is used as
 * an expression, so it must cover every controller subtype, and a new subtype fails to compile
 * until it gets a branch here. ScenarioSelection and Drive share one view model: if the previous
 * view model already has that type, it is updated and returned instead of replaced, so it survives
 * switches between those two screens. Every other variant always gets a new instance, and the
 * previous view model is not closed here.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal fun RPAViewModelController.createScreenViewModel(
    latestRPAScreenViewModel: RPAScreenViewModel?
): RPAScreenViewModel =
    when (this) {
        is RPAViewModelController.ConnectionEstablishment -> ConnectionEstablishmentViewModelImpl(
            this
        )
        is RPAViewModelController.TouchDiagnosis -> TouchDiagnosisViewModelImpl(this)
        is RPAViewModelController.DriveActivation -> DriveActivationViewModelImpl(this)
        is RPAViewModelController.ScenarioSelection -> if (latestRPAScreenViewModel is ScenarioSelectionAndDriveViewModelImpl) {
            // Example: moving from ScenarioSelection to Drive returns the same object, now updated
            // with the Drive controller.
            latestRPAScreenViewModel.update(this)
            latestRPAScreenViewModel
        } else ScenarioSelectionAndDriveViewModelImpl(this)
        is RPAViewModelController.Drive -> if (latestRPAScreenViewModel is ScenarioSelectionAndDriveViewModelImpl) {
            latestRPAScreenViewModel.update(this)
            latestRPAScreenViewModel
        } else ScenarioSelectionAndDriveViewModelImpl(this)
        is RPAViewModelController.DriveCorrection -> DriveCorrectionViewModelImpl(this)
        is RPAViewModelController.ParkingFinished -> ParkingFinishedViewModelImpl(this)
        is RPAViewModelController.ParkingFailed -> ParkingFailedViewModelImpl(this)
    }
