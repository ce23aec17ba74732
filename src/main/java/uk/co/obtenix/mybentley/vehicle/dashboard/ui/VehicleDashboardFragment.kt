/*
 * Shows the vehicle dashboard in Compose: a horizontal pager of vehicle images with arrows, info
 * button and page indicator, above a fading panel that shows either an add-vehicle view or the
 * selected vehicle's modules. Data comes from viewModel.stateFlow, and the pager reports back
 * through setDashboardVisible (based on swipe offset) and selectVehicle (once a page is at
 * rest), while a selection made in the view model is pushed into the pager by an animated scroll.
 * Pull-to-refresh runs PullToRefreshManager on the IO dispatcher, with a fragment-level refreshing
 * flag driving the indicator. Navigation events for a VIN from AppEventQueues are checked against
 * the fragment and the account. viewModel must be set, via create or restoration, before
 * onCreateView, because the composition reads it right away.
 */
package uk.co.obtenix.mybentley.vehicle.dashboard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyPagerIndicator
import de.ixmevex.compose.widgets.BentleyPager
import de.ixmevex.compose.widgets.BentleyPullRefresh
import de.ixmevex.compose.widgets.PagerItems
import de.ixmevex.compose.widgets.pullRefreshDistance
import de.ixmevex.compose.widgets.currentPageIsFirstPage
import de.ixmevex.compose.widgets.currentPageIsLastPage
import de.ixmevex.compose.widgets.scrollToNextPage
import de.ixmevex.compose.widgets.scrollToPreviousPage
import de.ixmevex.viewbinders.observeAsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dashboard.ui.AddVehicleDashboardWrapper
import uk.co.obtenix.mybentley.bottomnavigation.ui.BottomNavigationFragmentCallbacks
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.AppNavigationEvent
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventResult
import uk.co.obtenix.mybentley.common.domain.Event
import uk.co.obtenix.mybentley.common.domain.EventReceiver
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.domain.selectVehicleForTarget
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.dashboard.ui.DashboardModulesWrapper
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.greeting.ui.GreetingDashboardWrapper
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel.VehicleDashboardViewModel
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel.VehiclePagerItem
import uk.co.obtenix.mybentley.vehicledetails.ui.VehicleDetailsFragment
import uk.co.obtenix.mybentley.vehicledetails.ui.viewmodel.VehicleDetailsViewModel
import uk.co.obtenix.mybentley.vsr.domain.PullToRefreshManager
import uk.co.obtenix.mybentley.vsr.ui.WakeUpPresenting
import uk.co.obtenix.mybentley.vsr.ui.rememberWakeUpPresenting
import java.util.UUID
import kotlin.math.absoluteValue

/**
 * The bottom-navigation callbacks only delegate to BaseFragment; the class adds no behaviour of
 * its own on selection.
 */
class VehicleDashboardFragment : BaseFragment(), BottomNavigationFragmentCallbacks {
    companion object {
        /**
         * Sets viewModel right after construction, so it is in place before onCreateView builds
         * the composition that reads it.
         */
        fun create(viewModel: VehicleDashboardViewModel): VehicleDashboardFragment {
            return VehicleDashboardFragment().apply {
                this.viewModel = viewModel
            }
        }
    }


    // region BottomNavigationFragmentCallbacks

    override fun onSelected() {
        super.onSelected()
    }

    override fun onDeselected() {
        super.onDeselected()
    }

    /**
     * Both strings are resolved once, when the fragment instance is constructed, through
     * getAppString.
     */
    override var title: String? = getAppString(R.string.vehicle_dashboard_title)
    val subtitle: String = getAppString(R.string.vehicle_dashboard_subtitle)

    // endregion

    // region ViewModel

    var viewModel: VehicleDashboardViewModel by restorableState("viewModel<${VehicleDashboardViewModel::class.qualifiedName}>")

    // endregion

    // region View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
        return bentleyComposeViewForBaseFragment(inflater) {
            val wakeUpPresenting = rememberWakeUpPresenting()
            val uiPresenting = LocalUIPresenting.current

            // Kept in a field so the arrow-button click handlers, which run outside composition,
            // can launch page scrolls; a scope from rememberCoroutineScope is cancelled when this
            // composition leaves.
            composeScope = rememberCoroutineScope()
            // Starts from the value onSaveInstanceState stored under "scrollState", or 0 when
            // there is no saved bundle or no such key.
            scrollState = remember { ScrollState(savedInstanceState?.getInt("scrollState") ?: 0) }

            VehicleDashboard(wakeUpPresenting, uiPresenting, composeScope)
        }
    }

    // region Compose

    private lateinit var composeScope: CoroutineScope
    /**
     * Both lateinit fields are set only once the compose content runs, which is why
     * onSaveInstanceState checks isInitialized first.
     */
    private lateinit var scrollState: ScrollState

    /**
     * Held by the fragment rather than remembered, so it survives recomposition; refreshDashboard
     * sets it true then false, and both the pull-refresh state and BentleyPullRefresh read it.
     */
    private val refreshing = mutableStateOf(false)
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun VehicleDashboard(
        wakeUpPresenting: WakeUpPresenting,
        uiPresenting: UIPresenting,
        composeScope: CoroutineScope,
    ) {
        // onRefresh starts refreshDashboard on the IO dispatcher in the composition's scope; the
        // spinner then follows the refreshing flag, not the gesture.
        val refreshState = rememberPullRefreshState(
                refreshing = refreshing.value,
                onRefresh = {
                    composeScope.launch(Dispatchers.IO) {
                        refreshDashboard(wakeUpPresenting)
                    }
                },
                refreshingOffset = pullRefreshDistance,
        )

        BentleyPullRefresh(
                pullRefreshState = refreshState,
                refreshing = refreshing.value,
        ) {
            // Every new dashboardState recomposes this block and restarts the effects keyed on its
            // fields.
            val dashboardState by viewModel.stateFlow.collectAsState()

            // The page-count lambda reads the current pagerItems each time, so adding or removing
            // items changes the page count without recreating the pager state.
            val pagerItemState = rememberPagerState {
                dashboardState.vehicleDashboardPagerItems.size
            }

            // Recomputed when currentPage or vehicleViewModels changes; if pagerItems holds more
            // pages than vehicleViewModels, e.g. page 2 with two vehicles, getOrNull gives null
            // and the container shows the add-vehicle view.
            val selectedVehicle by remember {
                derivedStateOf {
                    dashboardState.vehicleViewModels.getOrNull(pagerItemState.currentPage)
                }
            }
            val serviceChangedId by serviceChangedBindable.observeAsState()

            // Restarts whenever the selection or the vehicle list changes. Example: list [A, B,
            // C], C selected while on page 0, so indexOf gives 2 and the pager animates to page 2;
            // an index of -1 or the current page causes no scroll.
            LaunchedEffect(dashboardState.selectedVehicleViewModel, dashboardState.vehicleViewModels) {
                dashboardState.selectedVehicleViewModel?.let { selectedViewModel ->
                    val selectedIndex = dashboardState.vehicleViewModels.indexOf(selectedViewModel)

                    if (selectedIndex != -1 && selectedIndex != pagerItemState.currentPage) {
                        pagerItemState.animateScrollToPage(selectedIndex)
                    }
                }
            }

            // Keyed on the pager state, so one collector runs for its lifetime; collectLatest
            // drops work for offsets that are already stale.
            LaunchedEffect(pagerItemState) {
                snapshotFlow { pagerItemState.currentPageOffsetFraction }
                        .collectLatest {
                            // The dashboard is only shown while the pager is close to a resting page.
                            val isFullyVisible = (it.absoluteValue < 0.4)
                            // The view model is only written when visibility flips. Example: an
                            // offset of 0.25 counts as visible, 0.5 as hidden, so the panel fades
                            // out about halfway through a swipe.
                            if (isFullyVisible != dashboardState.isDashboardVisible) {
                                viewModel.setDashboardVisible(isFullyVisible)
                            }

                            // Selection is committed only when the pager rests exactly on a page,
                            // so pages passed during a swipe are never selected; comparison is by
                            // VIN, and a page without a vehicle selects null.
                            if (it == 0f) {
                                if (selectedVehicle?.vin != dashboardState.selectedVehicleViewModel?.vin) {
                                    viewModel.selectVehicle(selectedVehicle?.vin)
                                }
                            }
                        }
            }

            // Handles only AppNavigationEvent whose target is a VehicleWithVIN; for any other
            // event or target it returns false.
            val appNavigationReceiver = object : EventReceiver {

                override suspend fun receiveEvent(event: Event): Boolean = when (event) {
                    is AppNavigationEvent -> {
                        (event.target as? VehicleWithVIN)?.let { vehicle ->
                            val result = withContext(Dispatchers.Main) {
                                when {
                                    !isAdded -> AppNavigationEventResult.Discarded("Fragment is not added")
                                    selectVehicleForTarget(vehicle) -> {
                                        vehicle.vin
                                        AppNavigationEventResult.create(null)
                                    }
                                    else -> AppNavigationEventResult.Discarded("VIN to navigate to is not contained in account")
                                }
                            }
                            // Next is re-dispatched as a new navigation event that keeps the
                            // original follow-up, Consumed dispatches only the follow-up, and
                            // Discarded just logs the reason.
                            when (result) {
                                is AppNavigationEventResult.Next -> {
                                    handleEvent(
                                            AppNavigationEvent(
                                                    target = result.nextEvent,
                                                    followUpEvent = event.followUpEvent,
                                            ),
                                    )
                                }
                                is AppNavigationEventResult.Discarded -> {
                                    L.logInfo { "appNavigationReceiver(): Event $event was discarded due to: '${result.reason}'" }
                                }
                                AppNavigationEventResult.Consumed -> {
                                    event.followUpEvent?.let { handleEvent(it) }
                                }
                            }
                            // Returns true for every VehicleWithVIN target, including discarded
                            // ones.
                            true
                        } ?: false
                    }
                    else -> false
                }

            }

            // Binding to viewLifecycleOwner ties the receiver to the fragment's view lifecycle
            // rather than to the fragment itself.
            AppEventQueues.bindEventReceiver(
                    lifecycleOwner = viewLifecycleOwner,
                    eventReceiver = appNavigationReceiver,
            )

            VehicleDashboardColumn(
                    pagerItems = dashboardState.vehicleDashboardPagerItems,
                    pagerState = pagerItemState,
                    uiPresenting = uiPresenting,
                    vehicleViewModel = selectedVehicle,
                    isDashboardVisible = dashboardState.isDashboardVisible,
                    serviceChangedId = serviceChangedId,
            )
        }
    }

    @Composable
    private fun VehicleDashboardColumn(
        pagerItems: PagerItems<VehiclePagerItem>,
        pagerState: PagerState,
        uiPresenting: UIPresenting,
        vehicleViewModel: VehicleViewModel?,
        isDashboardVisible: Boolean,
        serviceChangedId: UUID,
    ) {
        // The pager and the module panel share one vertical scroll, so the image scrolls away
        // together with the modules.
        Column(
            modifier = Modifier
                    .testTag("vehicleDashboardColumn")
                    .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // Forces left-to-right for the pager, indicator and greeting, so in right-to-left
            // locales the swipe direction and the left and right arrows keep their sides.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {

                VehiclePager(
                        pagerState = pagerState,
                        pagerItems = pagerItems,
                        uiPresenting = uiPresenting,
                )

                BentleyPagerIndicator(
                        modifier = Modifier
                                .fillMaxWidth()
                                .background(BentleyTheme.colors.surface)
                                .wrapContentHeight()
                                .padding(Spacings.spacing12),
                        pagerState = pagerState,
                )

                // The greeting appears only while a vehicle page is selected and is animated in
                // and out with the selection.
                AnimatedVisibility(
                        visible = vehicleViewModel != null,
                ) {
                    GreetingDashboardWrapper(
                            userAccountViewModel = viewModel.userAccountViewModel,
                    )
                }

            }

            VehicleDashboardContainer(
                    isDashboardVisible = isDashboardVisible,
                    vehicleViewModel = vehicleViewModel,
                    userAccountViewModel = viewModel.userAccountViewModel,
                    serviceChangedId = serviceChangedId,
            )

        }
    }

    @Composable
    private fun VehiclePager(
        pagerState: PagerState,
        pagerItems: PagerItems<VehiclePagerItem>,
        uiPresenting: UIPresenting,
    ) {
        Box(
                modifier = Modifier.fillMaxWidth(),
        ) {
            // Pages are keyed by VIN, so a page keeps its identity when the vehicle list is
            // reordered or changed.
            BentleyPager(
                    modifier = Modifier
                            .background(BentleyTheme.colors.surface),
                    state = pagerState,
                    key = { (it as VehiclePagerItem).vin },
                    pagerItems = pagerItems,
            ) { item ->
                val drawable = ContextCompat.getDrawable(LocalContext.current, (item as VehiclePagerItem).iconRes)
                // The drawable is fetched on each composition of a page, while the painter is
                // remembered for that drawable.
                val painter = rememberDrawablePainter(drawable)
                Image(
                        painter = painter,
                        contentDescription = viewModel.stateFlow.value.vehicleViewModels.find { it.vin == item.vin }?.vehicle?.displayName,
                        modifier = Modifier
                                .height(200.dp)
                                .fillMaxWidth(),
                        contentScale = ContentScale.FillBounds,
                )
            }

            // The info button is shown only on pages other than the last and only when the item
            // allows it; getOrNull covers a current page beyond the item list.
            if (!pagerState.currentPageIsLastPage()) {
                val currentVehicleIndex = pagerState.currentPage
                val currentVehicleItem = pagerItems.items.getOrNull(currentVehicleIndex)

                currentVehicleItem?.let {
                    if (it.infoIconVisible) {
                        BentleyIconButton(
                                icon = R.drawable.ic_info,
                                onClick = { openVehicleDetails(uiPresenting) },
                                modifier = Modifier.align(Alignment.TopEnd),
                                color = BentleyTheme.colors.iconTint,
                                contentDescription = getAppString(R.string.vehicle_dashboard_vehicle_details),
                        )
                    }
                }
            }
            // The previous arrow is hidden on the first page and the next arrow on the last, so a
            // one-page pager shows neither.
            if (!pagerState.currentPageIsFirstPage()) {
                BentleyIconButton(
                        icon = R.drawable.ic_arrow_left,
                        onClick = { scrollToPreviousPage(pagerState) },
                        modifier = Modifier.align(Alignment.CenterStart),
                        contentDescription = getAppString(R.string.vehicle_dashboard_previous_vehicle),
                )
            }
            // Clicks go through scrollToNextPage, which launches in composeScope because the click
            // handler is not a coroutine.
            if (!pagerState.currentPageIsLastPage()) {
                BentleyIconButton(
                        icon = R.drawable.ic_arrow_right,
                        onClick = { scrollToNextPage(pagerState) },
                        modifier = Modifier.align(Alignment.CenterEnd),
                        contentDescription = getAppString(R.string.vehicle_dashboard_next_vehicle),
                )
            }
        }
    }

    @Composable
    fun VehicleDashboardContainer(
        isDashboardVisible: Boolean,
        vehicleViewModel: VehicleViewModel?,
        userAccountViewModel: UserAccountViewModel,
        serviceChangedId: UUID,
    ) {
        // Visibility follows isDashboardVisible, set from the swipe offset, with a 150 ms fade in
        // both directions.
        AnimatedVisibility(
                visible = isDashboardVisible,
                enter = fadeIn(
                        animationSpec = tween(150, easing = LinearOutSlowInEasing),
                ),
                exit = fadeOut(
                        animationSpec = tween(150, easing = LinearOutSlowInEasing),
                ),
        ) {
            // With no selected vehicle the add-vehicle view is shown; otherwise the modules get
            // the vehicle and serviceChangedId, which changes whenever serviceChangedBindable
            // produces a new id.
            if (vehicleViewModel == null) {
                AddVehicleDashboardWrapper(
                        userAccountViewModel = userAccountViewModel,
                )
            } else {
                DashboardModulesWrapper(
                        vehicleViewModel = vehicleViewModel,
                        userAccountViewModel = userAccountViewModel,
                        serviceChangedId = serviceChangedId,
                )
            }
        }
    }

    /**
     * Uses the account's current vehicle view model rather than the pager's page, and does nothing
     * when there is none.
     */
    private fun openVehicleDetails(uiPresenting: UIPresenting) {
        viewModel.userAccountViewModel.selectedVehicleViewModel.value?.let { vehicleViewModel ->
            uiPresenting.pushFragment(
                    VehicleDetailsFragment.create(
                            VehicleDetailsViewModel(
                                    viewModel.vehicleManager,
                                    vehicleViewModel,
                            ),
                    ),
            )
        }
    }

    /**
     * composeScope is set during composition; these handlers are reached only from buttons inside
     * that composition, so it is initialized by then.
     */
    private fun scrollToPreviousPage(pagerItemState: PagerState) {
        composeScope.launch {
            pagerItemState.scrollToPreviousPage()
        }
    }

    private fun scrollToNextPage(pagerItemState: PagerState) {
        composeScope.launch {
            pagerItemState.scrollToNextPage()
        }
    }

    /**
     * Suspends until PullToRefreshManager.refreshDashboard returns, keeping refreshing true for that whole
     * span; it is called from the IO dispatcher, and Compose snapshot state accepts writes from
     * any thread.
     */
    private suspend fun refreshDashboard(wakeUpPresenting: WakeUpPresenting) {
        refreshing.value = true
        PullToRefreshManager.refreshDashboard(
                wakeUpPresenting,
                viewModel.userAccountViewModel.selectedVehicleViewModel.value,
        )
        refreshing.value = false
    }

    // endregion

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skips saving when the compose content never ran, since reading an unset lateinit would
        // throw.
        if (::scrollState.isInitialized) {
            outState.putInt("scrollState", scrollState.value)
        }
    }

    // endregion

    // Emits a new id whenever the account's services change.
    private val serviceChangedBindable: ValueBindable<UUID> by lazy {
        // Lazy because viewModel is only assigned after construction; every value computed here is
        // a fresh random UUID, so each change yields an id different from the previous one.
        computedBindable(viewModel.userAccountViewModel.vehicleManager.vehicleCapabilities) { UUID.randomUUID() }
    }
}
