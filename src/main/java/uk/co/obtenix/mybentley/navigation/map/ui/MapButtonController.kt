/*
 * Drives the map's overlay buttons: a locate button, a panel that swaps between two constraint
 * layouts, satellite and traffic switches backed by navigation preferences, and a reset-north
 * button that fades in only while the map is rotated. bindToView stores the bindings, wires the
 * listeners, snapshots the constraints and then collects map transform changes for the owner's
 * lifecycle. After each layout swap, the buttons' bottom height is published to the view model's
 * zoomLevel so the map can pad its visible area. After clearBindings, the methods that need
 * views return without effect.
 */
package uk.co.obtenix.mybentley.navigation.map.ui

import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import de.ixmevex.viewbinders.bind
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.databinding.LayoutMapButtonsBinding
import uk.co.obtenix.mybentley.databinding.LayoutTopMapButtonsBinding
import uk.co.obtenix.mybentley.navigation.UIThreadUtil
import uk.co.obtenix.mybentley.navigation.location.MyLocationUtil
import uk.co.obtenix.mybentley.navigation.map.domain.MapTransformWrapper
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapLayer
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.ui.FadeAnimator
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.kotlin.debounce
import kotlin.math.roundToInt

internal class MapButtonController(private val mapViewModel: MapViewViewModel) {

    private var mapButtonsBinding: LayoutMapButtonsBinding? = null
    private var topMapButtonsBinding: LayoutTopMapButtonsBinding? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var fadeAnimator: FadeAnimator? = null
    /**
     * Flipped by toggleLayout after each constraint swap; while true, publishBottomOffset adds
     * layoutFour's height to the offset.
     */
    private var isExpanded = false
    /**
     * Snapshot of the container's constraints taken in applyConstraints; collapsedConstraints is
     * derived from it.
     */
    private val expandedConstraints = ConstraintSet()
    private val collapsedConstraints = ConstraintSet()

    /**
     * Drops the view and lifecycle references; methods that read them return early until
     * bindToView runs again.
     */
    fun clearBindings() {
        mapButtonsBinding = null
        topMapButtonsBinding = null
        lifecycleOwner = null
        fadeAnimator = null
    }

    fun applyOrientation(orientation: Double) {
        // Rounding before the modulo treats near-north values as north: 359.6 rounds to 360 and
        // -0.4 to 0, both giving 0 and hiding the button, while 30.0 shows it.
        if (orientation.roundToInt() % 360 == 0) {
            fadeAnimator?.fadeOut()
        } else {
            fadeAnimator?.fadeIn()
            topMapButtonsBinding?.run {
                // Counter-rotates the icon, so a map orientation of 30 gives a rotation of -30.
                resetNorthButton?.rotation = -orientation.toFloat()
            }
        }
    }

    fun bindSatelliteSwitch() {
        val owner = lifecycleOwner ?: return
        mapButtonsBinding?.let { binding ->
            binding.switchOne.bind(owner, Preferences.Navigation.mapLayer) { switch, mapLayer ->
                switch.isSelected = mapLayer == MapLayer.SATELLITE
            }
        }
    }

    fun bindToView(
        lifecycleOwner: LifecycleOwner,
        mapTransformWrapper: MapTransformWrapper,
        mapButtonsBinding: LayoutMapButtonsBinding?,
        mapTopButtonsBinding: LayoutTopMapButtonsBinding?,
    ) {
        this.mapButtonsBinding = mapButtonsBinding
        this.topMapButtonsBinding = mapTopButtonsBinding
        this.lifecycleOwner = lifecycleOwner
        // Created only when the top binding has a reset-north button; without one,
        // applyOrientation changes no visibility.
        fadeAnimator = this.topMapButtonsBinding?.resetNorthButton?.let { FadeAnimator(it) }

        // Must follow the field assignments above, since setupListeners reads them.
        setupListeners()

        // Snapshots the container's constraints as laid out now, so this is the state that
        // expandedConstraints later restores.
        mapButtonsBinding?.let(::applyConstraints)

        // Runs after setupListeners, whose applyOrientation(0.0) hid the button, so a map that is
        // already rotated shows it again.
        mapTransformWrapper.orientation?.let {
            applyOrientation(it)
        }

        lifecycleOwner.lifecycleScope.launch {
            mapTransformWrapper.changes.collect { mapTransformState ->
                when (mapTransformState) {
                    is MapTransformWrapper.MapTransformState.CenterChanged -> {
                        // Keyed debounce: a burst of center changes within 100 ms yields a single
                        // log line.
                        lifecycleOwner.lifecycleScope.debounce(
                            key = "delayedMapCenterLog", delayMs = 100,
                        ) {
                            L.logDebug { "onCenterChanged(): coordinate = ${mapTransformState.coordinate}" }
                        }
                    }

                    is MapTransformWrapper.MapTransformState.OrientationChanged -> {
                        // Moved to the UI thread because applyOrientation fades and rotates views.
                        UIThreadUtil.runOnUiThread {
                            applyOrientation(mapTransformState.orientation)
                        }
                    }
                    is MapTransformWrapper.MapTransformState.ZoomLevelChanged -> {
                    }
                }
            }
        }
    }

    fun scheduleOffsetUpdate() {
        val binding = mapButtonsBinding ?: return

        // Posted so the heights are read in a later UI-thread message, not during the constraint
        // change that triggered the update.
        binding.layoutTwo?.post {
            publishBottomOffset()
        }
    }

    private fun publishBottomOffset() {
        val layoutTwo = mapButtonsBinding?.layoutTwo

        val baseOffset = if (layoutTwo != null) {
            // Before the first layout the height is 0, so a 52 dp fallback is used. Example: a
            // height of 120 px with a bottom margin of 24 gives 144; when expanded with layoutFour
            // 200 px tall, the published value is 344.
            val buttonHeight = layoutTwo.height.takeIf { it != 0 } ?: 52.dpToPx(ApplicationContextProvider.applicationContext)
            val margin = (layoutTwo.layoutParams as ConstraintLayout.LayoutParams).bottomMargin
            buttonHeight + margin
        } else 0

        val expandedExtra = if (isExpanded) {
            mapButtonsBinding?.layoutFour?.height ?: 0
        } else 0

        // MapFragment's computePadding adds this value to the bottom padding when the visible rect
        // reaches the view's bottom edge.
        mapViewModel.zoomLevel.value = baseOffset + expandedExtra
    }

    fun applyConstraints(mapButtonsBinding: LayoutMapButtonsBinding) {
        expandedConstraints.clone(mapButtonsBinding.container)
        // The collapsed set starts as a copy of the snapshot and differs only in the panel's
        // bottom-to-parent anchor, its cleared top and a visible layer options panel (layoutFour).
        collapsedConstraints.clone(expandedConstraints)
        collapsedConstraints.connect(R.id.map_layout_two, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        collapsedConstraints.setVisibility(R.id.map_layout_four, View.VISIBLE)
        collapsedConstraints.clear(R.id.map_layout_two, ConstraintSet.TOP)
    }

    fun setupListeners() {
        mapButtonsBinding?.let { binding ->
            binding.secondButton.setOnClickListener {
                locateUser()
            }
            binding.firstButton.setOnClickListener {
                toggleLayout()
            }

            binding.dividerOne.setOnClickListener {
                toggleLayout()
            }

            binding.layoutFive.setOnClickListener { binding.switchOne.toggle() }
            // Set before the listener is attached, so the initial sync does not write the
            // preference back.
            binding.switchOne.isChecked = Preferences.Navigation.mapLayer.value == MapLayer.SATELLITE
            binding.switchOne.setOnCheckedChangeListener { _, isChecked ->
                Preferences.Navigation.mapLayer.value = if (isChecked) MapLayer.SATELLITE else MapLayer.DEFAULT
            }

            binding.layoutSix.setOnClickListener { binding.switchTwo.toggle() }
            binding.switchTwo.setOnCheckedChangeListener { _, isChecked ->
                Preferences.Navigation.mapTrafficLayerEnabled.value = isChecked
            }
            // Here the listener is already attached, so this assignment can fire it and write the
            // same value back through updateValue.
            binding.switchTwo.isChecked = Preferences.Navigation.mapTrafficLayerEnabled.value
        }

        topMapButtonsBinding?.resetNorthButton?.setOnClickListener {
            // Asks the view model for a rotation of 0; the button fades out once
            // OrientationChanged reports 0.
            mapViewModel.emitRotation(0.0)
        }

        bindSatelliteSwitch()

        applyOrientation(0.0)

        scheduleOffsetUpdate()
    }

    fun locateUser() {
        val context = ApplicationContextProvider.applicationContext
        // Only POSITION_AVAILABLE frames the user with no markers; every other status falls
        // through to a location request.
        MyLocationUtil.getLocationStatus(context, mapViewModel.navigationContext.locationProvider).let { state ->
            when (state) {
                MyLocationUtil.MyLocationStatus.POSITION_AVAILABLE -> {
                    mapViewModel.zoomToMarkers(emptyList(), true)
                }
                else -> {
                    MyLocationUtil.requestLocation(context, mapViewModel.navigationContext.locationProvider)
                }
            }
        }
    }

    fun toggleLayout() {
        val binding = mapButtonsBinding ?: return
        // Animate the constraint change, running all transitions together
        val transition = AutoTransition().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
        }
        // Must come before applyTo so the transition captures the before and after states and
        // animates between them.
        TransitionManager.beginDelayedTransition(binding.container, transition)
        // From the false state, the collapsedConstraints set, which shows the layer options panel, is
        // applied and the flag becomes true; the next toggle restores the snapshot.
        if (isExpanded) {
            expandedConstraints.applyTo(binding.container)
        } else {
            collapsedConstraints.applyTo(binding.container)
        }
        isExpanded = !isExpanded

        // Refreshes the offset, since the flag and the panel height have just changed.
        scheduleOffsetUpdate()
    }

    companion object
}
