/*
 * Shows a profile page with a two-row action list and a logout link, and answers app-wide
 * navigation events that point at contact details. onCreateView fills an AdapterDSL configuration,
 * then unpacks it by hand into an Adapter that reads the rows bindable. A row tap runs that row's
 * own action lambda, which presents a screen modally. openContactDetails is shared by the contact
 * row and the navigation receiver, so both paths open the same screen. Logout either happens at
 * once in mock mode or waits for the user to confirm in an alert dialog.
 */
package uk.co.obtenix.mybentley.profile.general.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.GeneralProfileTarget
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.Adapter
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.AdapterDSL
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.EmptyViewModel
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentGeneralProfilePageBinding
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.settings.connectionstatus.ui.VehicleConnectionFragment
import uk.co.obtenix.mybentley.settings.contact.ui.ContactDetailsFragment
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

/**
 * The BLEService is not kept in a field; only the vehicle-connection row's lambda captures it.
 */
class GeneralProfilePageFragment(
    bleService: BLEService
) : AppViewModelFragment<AndroidViewModel>() {

    override var title: String? = null

    /**
     * Each row pairs a formatted title with a click lambda, and list order is display order:
     * vehicle connection first, then contact details.
     */
    val rows : ValueBindable<List<RowItem.Action>> = computedBindable {
        listOf(
            RowItem.Action(title = R.string.general_profile_vehicle_connection.formatString()) {
                // Every tap builds a new VehicleConnectionFragment around the BLEService passed to
                // the constructor.
                presentFragmentModally(VehicleConnectionFragment.newInstance(bleService))
            },
            RowItem.Action(title = R.string.general_profile_contact_details.formatString()) {
                openContactDetails()
            }
        )
    }

    companion object {

        /**
         * Use this rather than the constructor, because it attaches an EmptyViewModel through
         * withViewModel before handing the fragment out.
         */
        fun newInstance(bleService: BLEService) : GeneralProfilePageFragment {
            val newInstance = GeneralProfilePageFragment(bleService)
            return newInstance.withViewModel(EmptyViewModel())
        }
    }

    /**
     * Each call builds and presents a new ContactDetailsFragment, so two quick calls present two
     * screens.
     */
    private fun openContactDetails() : ContactDetailsFragment {
        val fragment = ContactDetailsFragment.newInstance()
        presentFragmentModally(fragment)

        return fragment
    }

    private fun bindRowText(itemBinding: LayoutListItemRowBinding, item: RowItem) {
        itemBinding.rowTitle.text = item.title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns binding.root and the framework
        // attaches it to the container.
        val binding = FragmentGeneralProfilePageBinding.inflate(inflater, container, false)

        // The adapter, its refresh block and the event receiver all use the view's lifecycle, not
        // the fragment's, so they follow the view when it is destroyed and recreated.
        val lifecycleOwner = this.viewLifecycleOwner

        with(binding.recyclerView) {
            val adapterDSL = AdapterDSL<RowItem.Action>()

            adapterDSL.items {
                mainItemList = rows
                // The binder ignores the lifecycle owner and the edit-mode state, and it sets only
                // the row's title text.
                mainItem = ViewBindingItem(LayoutListItemRowBinding::inflate) { itemBinding: LayoutListItemRowBinding,
                                                                                _: LifecycleOwner,
                                                                                item: RowItem.Action,
                                                                                _: EditModeViewState<*>? ->
                    bindRowText(itemBinding, item)
                }
            }
            adapterDSL.click {
                // A tap runs the row's stored lambda, so changing what a row does means editing
                // rows, not this handler.
                onItemClicked = { item: RowItem.Action ->
                    item.action()
                }
            }

            L.logDebug { "listAdapter(): $adapterDSL" }

            val mainItemList = adapterDSL.itemConfiguration.mainItemList
            val mainItem = adapterDSL.itemConfiguration.mainItem
            val header = adapterDSL.itemConfiguration.header
            val footer = adapterDSL.itemConfiguration.footer
            // This stays null if no click block was configured; here one always is, so taps reach
            // onItemClicked.
            val clickConfiguration =
                adapterDSL.clickConfiguration?.let {
                    Adapter.ClickConfiguration<RowItem.Action>(
                        { item -> it.onItemClicked(item as RowItem.Action) },
                        { item -> it.isClickable(item as RowItem.Action) }
                    )
                }
            adapterDSL.editConfiguration
            adapterDSL.filterConfiguration

            val adapter = Adapter<RowItem.Action>(
                lifecycleOwner,
                inflater,
                mainItemList,
                mainItem,
                header,
                footer,
                clickConfiguration,
                null,
                null
            )

            adapterDSL.swipeConfiguration

            // The block refreshes every row with notifyDataSetChanged, so the adapter does no
            // per-item diffing.
            mainItemList.addLifecycleObserverNotifying(
                lifecycleOwner,
                true
            ) {
                adapter.notifyDataSetChanged()
            }

            this.adapter = adapter

            // The list is vertical and not reversed, so the first row in rows is drawn at the top.
            this.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.VERTICAL, false)

            // The divider size is 16 run through convertDimension on the application context, not
            // on this fragment's context.
            addDividerAt(
                paddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f)
            )
        }

        // The link opens the logout flow in onLogoutClick, which may end with a dialog instead of
        // an immediate logout.
        binding.underlineTextView.setOnClickListener(::onLogoutClick)


        AppEventQueues.bindEventReceiver(viewLifecycleOwner, object : EventReceiver {
            // The receiver returns true for any GeneralProfileTarget.Contact, even one that ends
            // up discarded, and false for every other event or target.
            override suspend fun receiveEvent(event: Event): Boolean {
                return when (event) {
                    is AppNavigationEvent -> {
                        when (val navigationTarget = event.target) {
                            is GeneralProfileTarget.Contact -> {
                                // UI work runs on the main dispatcher. The isAdded check keeps a
                                // detached fragment from presenting a screen, and in that case the
                                // result is Discarded with a reason.
                                val result = withContext(Dispatchers.Main) {
                                    if (this@GeneralProfilePageFragment.isAdded) {
                                        openContactDetails()

                                        // After contact details opens, the nested next target is
                                        // passed on as the next step instead of finishing the
                                        // event here.
                                        AppNavigationEventResult.create(navigationTarget.next)
                                    } else {
                                        AppNavigationEventResult.Discarded("Fragment is not added")
                                    }
                                }

                                // Consumed passes only the follow-up event on; Next wraps the next
                                // target in a new AppNavigationEvent that keeps the original
                                // follow-up; Discarded goes to L.logWarn together with its reason.
                                when (result) {
                                    AppNavigationEventResult.Consumed -> {
                                        event.followUpEvent?.let { handleEvent(it) }
                                    }

                                    is AppNavigationEventResult.Next -> {
                                        handleEvent(AppNavigationEvent(result.nextEvent, event.followUpEvent))
                                    }

                                    is AppNavigationEventResult.Discarded -> {
                                        L.logWarn { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
                                    }
                                }

                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }

                    else -> false
                }
            }
        })

        return binding.root
    }

    /**
     * In mock mode logout happens at once; otherwise nothing happens until the dialog's accept
     * button calls logoutUser.
     */
    private fun onLogoutClick(view: View) {
        val loginManager = LoginManager

        if (loginManager.isMockModeActive()) {
            loginManager.logout(LoginManager.LogoutReason.UserInitiated)
        } else {
            AlertDialogViewModel(
                title = R.string.logout_dialog_title.formatString(),
                message = run {
                    val account = loginManager.currentUserAccount

                    // The == true comparison makes a missing account, vehicle manager or vehicle
                    // list count as false. In those cases, or when no vehicle has an enabled
                    // service, the dialog shows the generic message; otherwise the message is
                    // null.
                    if (account?.vehicleManager?.vehicles?.anyVehicleWithEnabledService == true) {
                        null
                    } else {
                        R.string.logout_dialog_message.formatString()
                    }
                },
                positiveButtonTitle = R.string.logout_dialog_accept.formatString(),
                negativeButtonTitle = R.string.logout_dialog_decline.formatString(),
                positiveButtonOnClickListener = ::logoutUser
            ).also {
                showDialog(it)
            }
        }
    }

    /**
     * The view argument is ignored. It exists only so that this method fits positiveButtonOnClickListener
     * as a function reference.
     */
    private fun logoutUser(view: View) {
        LoginManager.logout(LoginManager.LogoutReason.UserInitiated)
    }
}
