/*
 * Hosts a Google MapView in the app's map fragment and creates the map controller once the map
 * becomes available. onCreateView builds the view, passes it the saved state and requests the map
 * asynchronously. The ready callback then builds a GoogleMapController from the view model and the
 * view lifecycle, reports it to onMapControllerReady and stores it. Each lifecycle callback calls
 * a matching method on the MapView, and pause and resume also call into the controller's location
 * handling. The controller stays null until the map arrives, so isMapReady is false and those
 * controller calls are skipped.
 */
package uk.co.obtenix.mybentley.navigation.map.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.map.ui.GoogleMapView
import uk.co.obtenix.mybentley.navigation.map.domain.GoogleMapController
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel

class GoogleMapFragment : MapFragment<GoogleMapController, MapView, MapViewViewModel>() {

    override val isMapReady get() = mapController != null

    private val tag: String? = null

    companion object {

        /**
         * The viewModel must be set here, before the map is ready, because createController
         * dereferences it with !! and throws if it is null.
         */
        fun create(mapViewViewModel: MapViewViewModel) = GoogleMapFragment().apply {
            viewModel = mapViewViewModel
        }

        @JvmStatic
        fun newInstance(model: MapViewViewModel) = create(model)

        fun onMapReady(fragment: GoogleMapFragment, map: GoogleMap) {
            fragment.setUpController(map)
        }
    }

    private var controller: GoogleMapController? = null

    fun getFragmentTag() = tag

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val context = inflater.context
        val mapView = GoogleMapView(context)
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(OnMapReadyCallback())
        rootView = mapView
        return rootView
    }

    /**
     * rootView is cast with as?, so these calls do nothing when no MapView was created.
     */
    override fun onDestroy() {
        (rootView as? MapView)?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (rootView as? MapView)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        (rootView as? MapView)?.onPause()
        mapController?.refreshMyLocationMarker()
    }

    override fun onResume() {
        super.onResume()
        (rootView as? MapView)?.onResume()
        mapController?.requestLocationUpdates()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (rootView as? MapView)?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        (rootView as? MapView)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        (rootView as? MapView)?.onStop()
    }

    // MapController

    override val mapController: GoogleMapController?
        get() = controller

    inner class OnMapReadyCallback : com.google.android.gms.maps.OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) =
            GoogleMapFragment.onMapReady(this@GoogleMapFragment, googleMap)
    }

    /**
     * Order matters here: onMapControllerReady receives the controller before it is stored, so
     * isMapReady still reports false during that call.
     */
    fun setUpController(googleMap: GoogleMap) {

        val controller: GoogleMapController = createController(googleMap)

        onMapControllerReady(controller)
        setController(controller)
    }

    @Suppress("DuplicatedCode")
    fun createController(googleMap: GoogleMap): GoogleMapController = GoogleMapController(
        ApplicationContextProvider.applicationContext,
        googleMap,
        viewModel,
        defaultVisibleRect,
        viewLifecycleOwner
    )

    fun setController(controller: GoogleMapController?) {
        this.controller = controller
    }
}
