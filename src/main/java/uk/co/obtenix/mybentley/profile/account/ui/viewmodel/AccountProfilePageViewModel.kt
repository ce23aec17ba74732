/*
 * Gives the account profile page its legal document actions, all reached through the user
 * account's legal service. It also builds a SPin settings view model that shares the same
 * user account view model.
 */
package uk.co.obtenix.mybentley.profile.account.ui.viewmodel

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.Failure
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.spin.settings.ui.viewmodel.SPinSettingsViewModel
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.hasNoValue

class AccountProfilePageViewModel(val userAccountViewModel: UserAccountViewModel): AndroidViewModel() {
    /**
     * True once the legal documents loadable holds a value. It is read once, when this view
     * model is built.
     */
    val legalDocumentsLoaded =
        !userAccountViewModel.account.accountLegalService.getLegalDocumentsLoadable().hasNoValue()

    fun createSpinSettingsViewModel(): SPinSettingsViewModel {
        return SPinSettingsViewModel(userAccountViewModel)
    }

    suspend fun loadLegalDocuments() =
        with(userAccountViewModel.account.accountLegalService.getLegalDocumentsLoadable()) {
            // A failure is logged, but the result is returned either way, so callers decide how to
            // react.
            val result = reloadSuspending()
            if (result is Failure<*, *>) {
                L.logWarn { "Could not load legal documents!" }
            }
            result
        }

    suspend fun refreshAccount() =
        userAccountViewModel.account.accountLegalService.refresh2(RefreshTrigger.UserInitiated)
}
