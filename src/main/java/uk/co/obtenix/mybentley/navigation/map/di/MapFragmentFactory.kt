/*
 * Returns the map fragment already registered in the fragment manager under GoogleMapFragment's
 * tag, or creates a new GoogleMapFragment bound to the given view model.
 */
package uk.co.obtenix.mybentley.navigation.map.di

import androidx.fragment.app.FragmentManager
import uk.co.obtenix.mybentley.fragment.FragmentTagProvider
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.map.ui.GoogleMapFragment
import uk.co.obtenix.mybentley.navigation.map.ui.MapFragment
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel

object MapFragmentFactory {

    fun getOrCreateMapFragment(fragmentManager: FragmentManager,
                               mapViewViewModel: MapViewViewModel): MapFragment<MapController<*>, *, MapViewViewModel> {
        val mapFragment: MapFragment<*, *, *>
        val mapFragmentTag = FragmentTagProvider.getTagForClass(GoogleMapFragment::class.java)
        val existingMapFragment = fragmentManager.findFragmentByTag(mapFragmentTag)
        // A fragment found by tag is returned as it is, with whatever view model it was created
        // with. mapViewViewModel is used only for a new instance.
        mapFragment = if (existingMapFragment is MapFragment<*, *, *>) existingMapFragment else {
            // The new fragment is not added to fragmentManager here. Later calls find it only
            // after it is added under the same tag.
            GoogleMapFragment.newInstance(mapViewViewModel)
        }
        // The cast fixes only the generic arguments. Because they are erased, it succeeds at
        // runtime for any MapFragment.
        return mapFragment as MapFragment<MapController<*>, *, MapViewViewModel>
    }
}
