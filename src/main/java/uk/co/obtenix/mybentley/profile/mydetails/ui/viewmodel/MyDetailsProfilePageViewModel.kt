/*
 * Turns the user account's userInfo into three string bindables (username, forename and family
 * name) for the My Details page. Each property registers userInfo with computedBindable and passes
 * a block that reads userInfo's current value again through a companion resolver.
 */
package uk.co.obtenix.mybentley.profile.mydetails.ui.viewmodel

import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.idk.userinfo.UserInfo
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel

class MyDetailsProfilePageViewModel(userAccountViewModel: UserAccountViewModel) : AndroidViewModel() {

    companion object {
        /**
         * If userInfo holds no value, or the accessor returns null, the resolver gives an empty
         * string, so the row shows blank text instead of null.
         */
        private fun resolveUsername(userAccountViewModel: UserAccountViewModel): String = userAccountViewModel
                .account
                .userInfoLoadable
                .value
                .let { it as UserInfo? }?.email
                ?: ""

        private fun resolveForename(userAccountViewModel: UserAccountViewModel): String = userAccountViewModel
                .account
                .userInfoLoadable
                .value
                .let { it as UserInfo? }?.givenName
                ?: ""

        private fun resolveFamilyName(userAccountViewModel: UserAccountViewModel): String = userAccountViewModel
                .account
                .userInfoLoadable
                .value
                .let { it as UserInfo? }?.familyName
                ?: ""
    }

    /**
     * The block never uses a parameter. It goes back through userAccountViewModel and reads
     * userInfo's current value each time it runs.
     */
    val username = computedBindable(userAccountViewModel.account.userInfoLoadable) {
        resolveUsername(userAccountViewModel)
    }

    val forename = computedBindable(userAccountViewModel.account.userInfoLoadable) {
        resolveForename(userAccountViewModel)
    }

    val familyName = computedBindable(userAccountViewModel.account.userInfoLoadable) {
        resolveFamilyName(userAccountViewModel)
    }

}
