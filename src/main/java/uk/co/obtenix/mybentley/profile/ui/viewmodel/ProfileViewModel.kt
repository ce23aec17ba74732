/*
 * Gives the profile screen access to the signed-in account by passing the one UserAccountViewModel
 * it was built with to every page view model it creates. It also reads the BLE service and the
 * last-name bindable straight from that account view model.
 */
package uk.co.obtenix.mybentley.profile.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.profile.account.ui.viewmodel.AccountProfilePageViewModel
import uk.co.obtenix.mybentley.profile.mydetails.ui.viewmodel.MyDetailsProfilePageViewModel

class ProfileViewModel(
    private val userAccountViewModel: UserAccountViewModel
) : AndroidViewModel() {

    /**
     * Each call builds a new page view model sharing the same account view model, so a caller that
     * needs one instance must keep the result.
     */
    fun createAccountProfilePageViewModel(): AccountProfilePageViewModel =
        AccountProfilePageViewModel(userAccountViewModel = userAccountViewModel)

    fun getBleService(): BLEService =
        userAccountViewModel.account.bleService

    fun createMyDetailsProfilePageViewModel(): MyDetailsProfilePageViewModel =
        MyDetailsProfilePageViewModel(userAccountViewModel = userAccountViewModel)

    /**
     * Despite the generic name, this returns the account's last-name bindable, whose value may be
     * null.
     */
    fun getValueBindable(): ValueBindable<String?> =
        userAccountViewModel.lastNameBindable
}
