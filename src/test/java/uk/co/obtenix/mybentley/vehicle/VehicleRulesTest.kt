/*
 * Rules the vehicle jobs rest on, checked through the app's own view models: the VIN check of
 * add-vehicle and the S-PIN edit checks (four digits, old PIN on change, confirmation equal).
 */
package uk.co.obtenix.mybentley.vehicle

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleViewModel
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.spin.data.model.SPINInputError
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel

@RunWith(RobolectricTestRunner::class)
class VehicleRulesTest {

    private fun account(): UserAccount {
        // The application's start initialises LoginManager, and BackendManager through it, on another
        // thread: touching BackendManager first here would wait on that initialisation while it waits on us.
        val legalService = LoginManager.accountLegalService
        return UserAccount(BackendManager.coreConnectors, legalService)
    }

    @Test
    fun addVehicleAcceptsOnlyAFullUppercaseVin() {
        val viewModel = AddVehicleViewModel(account())
        viewModel.vinText.value = "SCBZZZ3SZLC012345"
        assertTrue(viewModel.vinValid.value)
        viewModel.vinText.value = "scbzzz3szlc012345"
        assertFalse(viewModel.vinValid.value)
        viewModel.vinText.value = "SCBZZZ3SZLC01234"
        assertFalse(viewModel.vinValid.value)
    }

    @Test
    fun spinChangeRejectsNonDigitsAndAMismatchedConfirmationWithoutSending() {
        val viewModel = SPinEditViewModel(SPinEditViewModel.Purpose.CHANGE, account().spinService)
        viewModel.oldSpinChanged("12a4")
        viewModel.newSpinChanged("5678")
        viewModel.confirmSpinChanged("5679")
        runBlocking { viewModel.saveSpin() }
        val state = viewModel.uiState.value
        assertEquals(SPINInputError.OldSPINInvalid, state.oldSpinError)
        assertNull(state.newSPinError)
        assertEquals(SPINInputError.PINSNotMatching, state.newSPinConfirmError)
        assertFalse(viewModel.isLoading)
    }
}
