package uk.co.obtenix.mybentley.profile.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.bindables.derivedBindable
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.BaseAdapter
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.FragmentAccountProfilePageBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemDividerRowBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.gem.testing.scenarios.StaticViewBindingItem
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.profile.account.ui.viewmodel.AccountProfilePageViewModel
import uk.co.obtenix.mybentley.profile.delete.ui.DeleteAccountFragment
import uk.co.obtenix.mybentley.profile.reset.ui.ResetPasswordFragment
import uk.co.obtenix.mybentley.settings.copyright.CopyrightDetailsFragment
import uk.co.obtenix.mybentley.settings.legal.userFacingString
import uk.co.obtenix.mybentley.settings.legal.ui.LegalDocumentDetailsFragment
import uk.co.obtenix.mybentley.spin.settings.ui.SPinSettingsFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSTermsAndConditionsWebFormFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSTermsAndConditionsWebFormViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.retrieveVTSLegalWebForm
import uk.co.obtenix.mybentley.ui.itemdecoration.addDivider
import uk.co.obtenix.mybentley.ui.itemdecoration.addSectionHeaders
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithRefreshableRoles
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

class AccountProfilePageFragment : AppViewModelFragment<AccountProfilePageViewModel>() {

    override var title: String? = null

    /**
     * The source passed to `derivedBindable` is null when there is no current account or it has no
     * vehicle manager.
     */
    val rowsBindable = derivedBindable(LoginManager.currentUserAccount?.vehicleManager?.vehicleList) {
        createRows()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentAccountProfilePageBinding.inflate(inflater, container, false)
        binding.recyclerView.run {
            val rowAdapter = listAdapter(viewLifecycleOwner, inflater) {
                items {
                    mainItemList = rowsBindable

                    // Every main row is a `RowItem.Action`, bound only through its title. The
                    // other two callback arguments are ignored.
                    mainItem = ViewBindingItem(LayoutListItemRowBinding::inflate) { itemBinding, _, item: RowItem.Action, _ ->
                        bindItemTitle(itemBinding, item)
                    }

                    // A divider row is added as the list footer after the last data row.
                    footer = StaticViewBindingItem(LayoutListItemDividerRowBinding::inflate)
                }

                click {
                    // Clicks add no logic of their own. All navigation is fixed when each row's
                    // `action` is built in `createRows` and its helpers.
                    onItemClicked = { item: RowItem.Action ->
                        item.action()
                    }
                }
            }

            adapter = rowAdapter
            layoutManager = LinearLayoutManager(binding.root.context)

            // The predicate is true only when both neighbours share a `sectionTitle` and that
            // title is not `SECTION_TITLE`. For example, reset password next to delete account
            // gives null == null and null != "section", so it returns true. Two legal rows give
            // "section" == "section", but the title is `SECTION_TITLE`, so it returns false.
            // Delete account next to the first legal row gives null versus "section", so it also
            // returns false.
            addDivider(paddingStart = getApplicationContext().convertDimension(16f)) { indexCurrentItem: Int, indexNextItem: Int ->
                rowAdapter.compareSections(indexCurrentItem, indexNextItem) { first, second ->
                    first == second && first != SECTION_TITLE
                }
            }
            // The header view ignores the title string and always inflates a divider row. Sections
            // are keyed by each action's `sectionTitle`.
            addSectionHeaders(
                inflater,
                rowAdapter,
                { _: String ->
                    LayoutListItemDividerRowBinding.inflate(inflater, binding.recyclerView, false).root
                },
                { action: RowItem.Action ->
                    action.sectionTitle
                },
                ApplicationContextProvider.applicationContext.convertDimension(16f)
            )
        }
        return binding.root
    }

    /**
     * Adapter positions can include the footer, so the position is first mapped to a data
     * position. `getOrNull` then returns null for anything outside the rows, which
     * `compareSections` sees as a null section title.
     */
    private fun BaseAdapter<*>.getRowAt(position: Int): RowItem.Action? {
        val dataPosition = toDataPosition(position)
        return rowsBindable.value.getOrNull(dataPosition)
    }

    private fun createRows(): List<RowItem.Action> {
        val openResetPassword = RowItem.Action(
            title = formatString(R.string.account_profile_reset_password),
            action = {
                this.presentFragmentModally(
                    ResetPasswordFragment.newInstance(
                        viewModel.userAccountViewModel.userIdBindable.value
                    )
                )
            }
        )
        val openSPinSettings = RowItem.Action(
            title = formatString(R.string.account_profile_spin_settings),
            action = {
                this.presentFragmentModally(
                    SPinSettingsFragment.newInstance(
                        viewModel.createSpinSettingsViewModel()
                    )
                )
            }
        )
        val openDeleteAccount = RowItem.Action(
            title = formatString(R.string.account_profile_delete_account),
            action = {
                this.presentFragmentModally(
                    DeleteAccountFragment.newInstance()
                )
            }
        )
        val openLegalDocuments = createLegalRows()
        val openCopyright = RowItem.Action(
            title = formatString(R.string.account_profile_copyright),
            sectionTitle = SECTION_TITLE,
            action = {
                this.presentFragmentModally(
                    CopyrightDetailsFragment.newInstance()
                )
            }
        )
        // When the user account has no vehicle, `takeIf` yields null for SPin and
        // `listOfNotNull` drops it. The spread inserts the legal rows in the order
        // `createLegalRows` returned them.
        return listOfNotNull(
            openResetPassword,
            openSPinSettings.takeIf { viewModel.userAccountViewModel.hasVehicles() },
            openDeleteAccount,
            *openLegalDocuments.toTypedArray(),
            openCopyright
        )
    }

    /**
     * There are three outcomes. An IDK build gets six fixed rows. South Korea gets one row per
     * entry of `SouthKoreaLegalDocumentType.southKoreaLegalDocumentTypes`, in that order. Any other case gets five rows,
     * plus a VTS row when a vehicle qualifies.
     */
    private fun createLegalRows(): List<RowItem.Action> {
        return if (BentleyApplication.isIdkBuild) {
            listOf(
                LegalDocumentType.IDKTermsOfUse.createLegalRow(),
                LegalDocumentType.AppTermsAndConditions.createLegalRow(),
                LegalDocumentType.IDKPrivacyPolicy.createLegalRow(),
                LegalDocumentType.AppPrivacyPolicy.createLegalRow(),
                LegalDocumentType.IDKCrossBorderPolicy.createLegalRow(),
                LegalDocumentType.AppCrossBorderPolicy.createLegalRow(),
            )
        } else {
            if (MarketRegionManager.isSouthKorea()) {
                LegalDocumentType.SouthKoreaLegalDocumentType.southKoreaLegalDocumentTypes.map { legalDocumentType ->
                    legalDocumentType.createLegalRow()
                }
            } else {
                // `listOfNotNull` matters here only for the VTS entry. The `== true` check treats
                // a missing account, vehicle manager or vehicle list as no qualifying vehicle.
                listOfNotNull(
                    LegalDocumentType.IDKTermsOfUse.createLegalRow(),
                    LegalDocumentType.AppTermsOfUse.createLegalRow(),
                    LegalDocumentType.AppTermsAndConditions.createLegalRow(),
                    LegalDocumentType.IDKPrivacyPolicy.createLegalRow(),
                    LegalDocumentType.AppPrivacyPolicy.createLegalRow(),
                    // Only offered when a vehicle with a refreshable role exists
                    createVtsLegalRow().takeIf { LoginManager.currentUserAccount?.vehicleManager?.vehicles?.anyVehicleWithRefreshableRoles() == true },
                )
            }
        }
    }

    /**
     * A tap before the legal documents are loaded starts `loadLegalDocuments` in `lifecycleScope`
     * without waiting for it. The details fragment is presented straight away, whether or not
     * loading has finished.
     */
    private fun LegalDocumentType.createLegalRow(): RowItem.Action = RowItem.Action(
        title = userFacingString(),
        sectionTitle = SECTION_TITLE,
        action = {
            if (!viewModel.legalDocumentsLoaded) {
                lifecycleScope.launch {
                    viewModel.loadLegalDocuments()
                }
            }
            presentFragmentModally(
                LegalDocumentDetailsFragment.newInstance(this)
            )
        }
    )

    /**
     * `retrieveVTSLegalWebForm` loads the VTS terms file through the account legal service. Its
     * trailing lambda gets the form view model that the web view is opened with.
     */
    private fun createVtsLegalRow(): RowItem.Action = RowItem.Action(
        title = formatString(R.string.account_profile_vts_terms),
        sectionTitle = SECTION_TITLE,
        action = {
            retrieveVTSLegalWebForm(
                loadVTSTerms = { viewModel.userAccountViewModel.account.accountLegalService.loadVTSTermsAndConditions() }
            ) {
                openVtsTermsWebView(it)
            }
        }
    )

    private fun openVtsTermsWebView(vtsTcViewModel: VTSTermsAndConditionsWebFormViewModel) {
        // When the fragment has no activity, nothing is started and the tap has no effect.
        activity?.let {
            WebViewActivity.startFragment(
                it,
                VTSTermsAndConditionsWebFormFragment::class.java,
                vtsTcViewModel,
            )
        }
    }

    /**
     * Titles are allowed to wrap onto several lines instead of being cut to one. The configured
     * `rowTitle` view is returned.
     */
    private fun bindItemTitle(
        itemBinding: LayoutListItemRowBinding,
        item: RowItem,
    ): TextView {
        return itemBinding.rowTitle.apply {
            this.text = item.title
            this.isSingleLine = false
        }
    }

    /**
     * The section titles of both positions are looked up, with null for positions outside the
     * rows. The caller's comparison alone decides the result.
     */
    private fun BaseAdapter<*>.compareSections(
        indexCurrentItem: Int,
        indexNextItem: Int,
        sectionComparison: (first: String?, second: String?) -> Boolean
    ): Boolean {
        return sectionComparison(
            getRowAt(indexCurrentItem)?.sectionTitle,
            getRowAt(indexNextItem)?.sectionTitle
        )
    }

    companion object {
        /**
         * This value serves only as a grouping key compared by equality. It is never displayed,
         * because the header builder ignores the string.
         */
        private const val SECTION_TITLE = "section"

        /**
         * `withViewModel` attaches the view model that the row actions later read for the account,
         * the SPin settings and the legal document loading.
         */
        fun newInstance(viewModel: AccountProfilePageViewModel): AccountProfilePageFragment {
            return AccountProfilePageFragment().withViewModel(viewModel)
        }
    }
}
