/*
 * Drives the dashboard card for nominating a vehicle's primary user. It maps the nomination
 * service's state to string resources and flags, and routes the card's single button to dialling a
 * contact, fetching the secret code, or confirming before fetching. The service's stateFlow and
 * the combined visibility bindable both feed one MutableStateFlow, which is exposed read-only as
 * state. Each observer runs in viewModelScope and replaces only what it owns, so isLoading set by
 * a running request survives a nomination-state change.
 */
package uk.co.obtenix.mybentley.primaryusenomination.ui.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.config.ContactConfiguration
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.primaryusenomination.data.PUNominationState
import uk.co.obtenix.mybentley.primaryusenomination.data.PrimaryUserNominationService
import uk.co.obtenix.mybentley.primaryusenomination.ui.PrimaryUserNominationSecretCodeFragment
import uk.co.obtenix.mybentley.settings.contact.domain.ContactManager
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.errorBannerBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.isPrimaryUserNominated
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.combineBindables

class PrimaryUserNominationDashboardViewModel private constructor(
    val vehicleViewModel: VehicleViewModel,
    private val userAccountViewModel: UserAccountViewModel,
) : DashboardModuleViewModel() {

    /**
     * The card shows only for a logged-in user who has vehicles and whose current vehicle has no
     * nominated primary user. The value is recomputed from the lambda over the three combined
     * bindables.
     */
    override val visibleBindable = combineBindables(
        userAccountViewModel.loginState,
        userAccountViewModel.vehicleViewModels,
        vehicleViewModel.vehicle.capabilities,
    ) {
        (userAccountViewModel.loginState.value == true) && userAccountViewModel.hasVehicles() && !(vehicleViewModel.vehicle.isPrimaryUserNominated)
    }

    /**
     * Read through a getter on every access, so it always refers to the service of whatever
     * vehicle the VehicleViewModel currently holds.
     */
    val nominationService: PrimaryUserNominationService
        get() = vehicleViewModel.vehicle.primaryUserNomination

    /**
     * Declared after visibilityBindable because mapToUiState reads its value. Kotlin initialises
     * properties in declaration order, so moving this line above it would read an uninitialised
     * field. The initial state is never loading.
     */
    private val mutableState = MutableStateFlow(
        mapToUiState(nominationService.stateBindable.value, false)
    )

    /**
     * Fetched once at construction; callContact uses this copy rather than asking ContactManager
     * again.
     */
    private var contact: ContactConfiguration.Contact? = ContactManager.getSecondaryContact()

    /**
     * Placed after mutableState and contact so that the observers start only once the fields they
     * update exist.
     */
    init {
        observeNominationState()
        observeVisibility()
    }

    val state: StateFlow<PUNominationUIState>
        get() = mutableState

    /**
     * Each emission rebuilds all text and flags but carries over the current isLoading. isVisible
     * is also re-read from visibilityBindable as part of the rebuild.
     */
    private fun observeNominationState() {
        nominationService.stateBindable.asFlow()
            .onEach { nominationState ->
                mutableState.update { mapToUiState(nominationState, it.isLoading) }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Touches only isVisible via copy, leaving text and loading intact.
     */
    private fun observeVisibility() {
        visibleBindable.asFlow().onEach {isVisible ->
            mutableState.update {  it.copy(isVisible = isVisible) }
        }.launchIn(viewModelScope)
    }

    /**
     * Branches on the service's current value at tap time, not on the last UI state. Generating a
     * code asks for confirmation first and then runs the same fetch as viewing one.
     */
    fun onNominationAction(uiRequestSendingPresenting: UIRequestSendingPresenting) {
        when (nominationService.stateBindable.value) {
            PUNominationState.OTHER_PRIMARY_USER_EXISTS -> callContact()
            PUNominationState.VIEW_SECRET_CODE -> generateOrGetVehicleSecretCode(uiRequestSendingPresenting)
            PUNominationState.GENERATE_SECRET_CODE -> showGenerateSecretCodeDialog(uiRequestSendingPresenting)
        }
    }

    /**
     * Does nothing if no secondary contact or no phone number is available; the user gets no
     * feedback.
     */
    private fun callContact() {
        contact?.phone?.let {
            PhoneNumberManager.dial(
                it,
                ApplicationContextProvider.applicationContext,
                true)
        }
    }

    private fun mapToUiState(
        nominationState: PUNominationState,
        isLoading: Boolean,
    ): PUNominationUIState {
        // The info button is hidden only when another user is already primary.
        val primaryUserVisible = nominationState != PUNominationState.OTHER_PRIMARY_USER_EXISTS

        // For example, GENERATE_SECRET_CODE gives pu_nomination_title, the generate description,
        // the generate button and showInfoButton true. OTHER_PRIMARY_USER_EXISTS gives the
        // other-user title, description and contact button, with showInfoButton false.
        return PUNominationUIState(
            isVisible = visibleBindable.value,
            isLoading = isLoading,
            showInfoButton = primaryUserVisible,
            title = when (nominationState) {
                PUNominationState.OTHER_PRIMARY_USER_EXISTS -> R.string.pu_nomination_other_user_title
                PUNominationState.VIEW_SECRET_CODE,
                PUNominationState.GENERATE_SECRET_CODE -> R.string.pu_nomination_title
            },
            description = when (nominationState) {
                PUNominationState.OTHER_PRIMARY_USER_EXISTS -> R.string.pu_nomination_other_user_description
                PUNominationState.VIEW_SECRET_CODE -> R.string.pu_nomination_view_code_description
                PUNominationState.GENERATE_SECRET_CODE -> R.string.pu_nomination_generate_code_description
            },
            buttonTitle = when (nominationState) {
                PUNominationState.OTHER_PRIMARY_USER_EXISTS -> R.string.pu_nomination_contact_button
                PUNominationState.VIEW_SECRET_CODE -> R.string.pu_nomination_view_code_button
                PUNominationState.GENERATE_SECRET_CODE -> R.string.pu_nomination_generate_code_button
            },
        )
    }

    private fun generateOrGetVehicleSecretCode(
        presenting: UIRequestSendingPresenting,
    ) {
        val errorBehaviour = presenting.errorBannerBehaviour(
            title = getStringWithArgs(R.string.pu_nomination_secret_code_error_header),
        )

        // setIsExecuting flips only isLoading, so the card can show progress without losing its
        // text. On success, the fetched code string goes straight to navigateToSecretCode, and
        // failures use the error behaviour built above with its secret-code header.
        presenting.launchRequest(
            handleLoadingChanged = { mutableState.update { u -> u.copy(isLoading = it) } },
            handleSuccess = { navigateToSecretCode(presenting, it) },
            handleFailure = errorBehaviour,
        ) {
            vehicleViewModel.vehicle.primaryUserNomination.loadSecretCode()
        }
    }

    /**
     * Only the positive button is wired to an action, and it starts the fetch with the same
     * presenter.
     */
    private fun showGenerateSecretCodeDialog(presenting: UIRequestSendingPresenting) {
        val dialogViewModel = AlertDialogViewModel(
            title = getStringWithArgs(R.string.pu_nomination_generate_dialog_title),
            message = getStringWithArgs(R.string.pu_nomination_generate_dialog_message),
            positiveButtonTitle = getStringWithArgs(R.string.pu_nomination_generate_code_button),
            negativeButtonTitle = getStringWithArgs(R.string.cancel),
            positiveButtonOnClickListener = { generateOrGetVehicleSecretCode(presenting) }
        )

        presenting.showDialog(
            dialogViewModel = dialogViewModel,
        )
    }

    private fun navigateToSecretCode(
        presenting: UIPresenting,
        vehicleSecretCode: String,
    ) {
        // The modal screen receives both the code and the current vehicle's main unit type.
        presenting.presentFragmentModally(
            PrimaryUserNominationSecretCodeFragment.create(
                vehicleSecretCode,
                vehicleViewModel.vehicle.mainUnitType,
            )
        )
    }

    companion object Initializer {
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?,
        ): PrimaryUserNominationDashboardViewModel? {
            // Returns null unless both dependencies are present, so callers must cope with the
            // module being absent.
            return if (vehicleViewModel != null && userAccountViewModel != null) PrimaryUserNominationDashboardViewModel(
                vehicleViewModel,
                userAccountViewModel
            ) else null
        }
    }
}
