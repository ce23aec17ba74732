/*
 * Lets the user edit a circular alert area on an embedded map, with a seek bar for the radius and
 * buttons that recenter on the user or the vehicle. The composable inflates a view that binds the
 * radius text, sets up the seek bar, adds a child map fragment and wires the two buttons. The seek
 * bar writes editingViewModel.radius on a logarithmic scale; every radius change redraws the
 * distance text and re-emits the map position around the current map center. When the user pans
 * the map, the delegate re-emits the same position, and the car point of interest is kept in step
 * with the car finder flow for the life of the view.
 */
package uk.co.obtenix.mybentley.alerts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.widgets.VerticalSpacerS
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionViewModel
import uk.co.obtenix.mybentley.common.formatter.DecimalFormatter
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.databinding.LayoutAlertMapDetailsBinding
import uk.co.obtenix.mybentley.fragment.FragmentTagProvider
import uk.co.obtenix.mybentley.navigation.location.MyLocationUtil
import uk.co.obtenix.mybentley.navigation.map.di.MapFragmentFactory
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.map.domain.MapViewViewModelFactory
import uk.co.obtenix.mybentley.navigation.map.domain.MovementReason
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.InitialZoomMode
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapPosition
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.kotlin.getQuantityString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt

abstract class AlertsMapEditFragment<DefinitionEditingViewModel : AlertAreaDefinitionEditingViewModel<Definition>, Definition : AlertAreaDefinitionViewModel> : AlertsEditFragment<DefinitionEditingViewModel, Definition>() {

    /**
     * Held so the location buttons can move the slider after setupSeekBar has run; reading it
     * earlier throws.
     */
    private lateinit var seekBar: SeekBar

    private var collectJob: Job? = null

    private val minDistance: Double = AlertsConstants.tinyDistance.convertTo(DistanceUnit.METER)

    /**
     * Logs are precomputed so slider-to-distance conversion is a linear step in log space;
     * logRange equals ln(max / min).
     */
    private val logMinDistance: Double = ln(minDistance)

    private val logRange: Double =
        ln(AlertsConstants.longDistance.convertTo(DistanceUnit.METER)) - logMinDistance

    /**
     * Deferred until first access, so editingViewModel is read then and not at construction.
     */
    private val mapViewModel: MapViewViewModel by lazy {
        MapViewViewModelFactory.createViewModel(editingViewModel.navigationContext)
    }

    /**
     * Recenters with the current radius after any movement whose reason is not DEV, keeping the
     * circle centered on the map after the user pans.
     */
    private var mapControllerDelegate = object : MapController.Delegate {
        override fun onMovement(mapController: MapController<*>, movementReason: MovementReason?) {
            if (movementReason != MovementReason.DEV) {
                zoomToCenter(mapController.center, false)
            }
        }
    }

    /**
     * Passed as bottom padding so the center marker icon is not clipped by the framing.
     */
    private val iconSizePx = 30.dpToPx(ApplicationContextProvider.applicationContext)

    @Composable
    fun MapView(inflater: LayoutInflater) {
        // The factory runs only when the view is first created, so the map fragment and the
        // listeners are set up once per composition.
        AndroidView(
            factory = {
                createMapDetailsView(inflater)
            },
            modifier = Modifier
                .fillMaxWidth(),
        )
        VerticalSpacerS()
    }

    private fun createMapDetailsView(inflater: LayoutInflater): ConstraintLayout {
        val rootView = LayoutAlertMapDetailsBinding.inflate(
            inflater
        )
        rootView.firstText.also { distanceTextView ->
            rootView.secondText.also { distanceUnitTextView ->
                bindDistanceText(distanceTextView, distanceUnitTextView)
            }
        }
        rootView.seekBar.also {
            setupSeekBar(it)
        }

        // The frame layout's id is the container that the map fragment replaces.
        addMapFragment(rootView.frameLayout.id)

        rootView.firstIcon.also {
            setMyLocationButton(it)
        }

        rootView.secondIcon.also {
            setVehicleLocationButton(it)
        }

        return rootView.root
    }

    /**
     * Frames the circle around the coordinate, sized by the radius in meters; every shown caller
     * uses the default, an instant jump with no animation.
     */
    private fun zoomToCenter(coordinate: Coordinate, animated: Boolean = false) {

        val mapPosition = MapPosition(
            center = coordinate,
            radiusInMeter = editingViewModel.radius.value,
            padding = iconSizePx
        )

        if (animated) {
            mapViewModel.animateToMapPosition(mapPosition)
        } else {
            mapViewModel.emitMapPosition(mapPosition)
        }
    }

    fun addMapFragment(mapContainerId: Int) {

        // The first camera position comes from the stored area, so the map opens on the saved
        // circle before any radius change.
        mapViewModel.initialZoomMode =
            InitialZoomMode.MoveCenter(
                editingViewModel.definitionArea.circle.coordinate,
                editingViewModel.definitionArea.circle.radius,
                iconSizePx
            )

        // Tilt, zoom and rotate are off so the seek bar alone sets the scale and panning sets the
        // center.
        mapViewModel.tiltEnabled = false
        mapViewModel.zoomEnabled = false
        mapViewModel.rotateEnabled = false

        val fragment = MapFragmentFactory.getOrCreateMapFragment(
            childFragmentManager,
            mapViewModel,
        )

        // The controller is attached only once the map is ready; until then
        // editingViewModel.mapController stays as it was and radius changes do not move the map.
        fragment.whenMapReady {
            attachMapController(it)
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(
            mapContainerId,
            fragment,
            FragmentTagProvider.getTagForFragment(fragment)
        )
        // Committing after the state is saved would throw, so in that case the transaction is
        // dropped and the map is not shown.
        if (isAdded && !isStateSaved) {
            transaction.commit()
        }
    }

    private fun attachMapController(mapController: MapController<*>) {
        mapController.delegate = mapControllerDelegate
        editingViewModel.mapController = mapController
    }


    /////
    ///// Distance
    /////

    private fun bindDistanceText(
        distanceTextView: TextView,
        distanceUnitTextView: TextView
    ) {
        // Bound to the view lifecycle so updates stop when the view is destroyed.
        editingViewModel.radius.addLifecycleObserver(viewLifecycleOwner) {
            updateDistanceText(distanceTextView, distanceUnitTextView)
        }
    }

    private fun updateDistanceText(
        distanceTextView: TextView,
        distanceUnitTextView: TextView
    ) {
        val radius = editingViewModel.radius.value

        // The radius is held in meters; the formatter picks the shown value and unit text.
        val formatter: DecimalFormatter<DistanceUnit> = DistanceFormatter(DistanceMeasurement(radius, DistanceUnit.METER))

        distanceTextView.text = formatter.getFormattedValueWithUnit(1)
        distanceUnitTextView.text = formatter.formattedUnit

        // Refits the camera to the new radius around the current center, so dragging the slider
        // zooms the map.
        editingViewModel.mapController?.center?.let {
            zoomToCenter(it)
        }
    }


    /////
    ///// Seek bar
    /////

    private fun setupSeekBar(seekBar: SeekBar) {
        this.seekBar = seekBar
        // Setting progress in code also fires this listener, so the slider is the single path that
        // writes the radius.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (progress <= logMinDistance) {
                    editingViewModel.radius.value = minDistance
                } else {
                    // Progress is scaled to 0..1 and mapped geometrically: with a range of 100 m
                    // to 10 km, half way (50,000,000) gives exp of the mid log, which is 1 km.
                    editingViewModel.radius.value =
                        exp(logRange * (progress.toDouble() / 100_000_000.0) + logMinDistance)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        // The max must be set before the progress, because progress is clamped to the max, which
        // defaults to 100.
        seekBar.max = 100_000_000
        // The starting progress comes from the stored radius and, through the listener, writes it
        // back into editingViewModel.radius.
        setSeekBarFromDistance(editingViewModel.definitionArea.circle.radius.convertTo(DistanceUnit.METER))
    }

    // The seek bar progress maps onto the distance range on a logarithmic scale.
    private fun setSeekBarFromDistance(distanceMeter: Double) {
        // Inverse of the listener's formula: the fraction of the log range, rounded to the nearest
        // of 100,000,000 steps.
        seekBar.progress =
            ((ln(distanceMeter) - logMinDistance) / logRange * 100_000_000.0).roundToInt()
    }

    /**
     * The listener turns this into a new radius, which also redraws the distance text.
     */
    private fun resetSeekBarToDefault() {
        setSeekBarFromDistance(
            AlertsConstants.shortDistance.convertTo(
                DistanceUnit.METER
            )
        )
    }

    /////
    ///// Event actions
    /////

    private fun setMyLocationButton(myLocationButton: ImageView) {
        myLocationButton.setOnClickListener(this::onMyLocationClick)
    }

    private fun setVehicleLocationButton(vehicleLocationButton: ImageView) {
        vehicleLocationButton.setOnClickListener(this::onVehicleLocationClick)
    }

    private fun onMyLocationClick(view: View) {
        // With no known location, the location helper is shown instead and the map is not moved.
        val lastLocation = mapViewModel.navigationContext.locationProvider.coordinate
        if (lastLocation != null) {
            // The reset runs first so zoomToCenter frames the coordinate with the reset radius.
            resetSeekBarToDefault()
            zoomToCenter(lastLocation)
        } else {
            MyLocationUtil.showLocation(view.context, editingViewModel.locationProvider)
        }
    }

    private fun onVehicleLocationClick(view: View) {
        // Null when no car finder point of interest matches this vehicle or it has no coordinate.
        val coordinate = editingViewModel.poiViewModel?.pointOfInterest?.coordinate

        if (coordinate != null) {
            resetSeekBarToDefault()
            zoomToCenter(coordinate)
        } else {
            // Without a vehicle position an information banner names the vehicle; if uiPresenting
            // is null nothing is shown.
            uiPresenting?.presentInformation(
                getStringWithArgs(R.string.T6),
                getQuantityString(
                    R.plurals.g,
                    view.context,
                    editingViewModel.vehicle.displayName,
                    quantity = 1
                ),
                group = BannerGroup.NAVIGATION
            )
        }
    }

    private fun selectCarPoi() {
        // Picks the first car finder point of interest for this vehicle, or null when none
        // matches.
        editingViewModel.poiViewModel = mapViewModel.navigationContext
            .carFinderManager.pois.value
            .find { it.vehicle == editingViewModel.vehicle }
            ?.let {
                POIViewModel(it, mapViewModel.navigationContext)
            }

        // listOfNotNull gives an empty list when no vehicle point was found, which clears the car
        // marker.
        mapViewModel.replacePOIViewModels(listOfNotNull(editingViewModel.poiViewModel))
    }

    /////
    ///// Visibility
    /////

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once directly so the marker is set before the first flow emission arrives.
        selectCarPoi()
        // The job is kept so onDestroyView can stop collection explicitly.
        collectJob = viewLifecycleOwner.lifecycleScope.launch {
            mapViewModel.navigationContext.carFinderManager.pois.collect {
                selectCarPoi()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        collectJob?.cancel()
        // Detaching the delegate stops map movement from reaching this fragment after its view is
        // gone.
        editingViewModel.mapController?.delegate = null
    }

}
