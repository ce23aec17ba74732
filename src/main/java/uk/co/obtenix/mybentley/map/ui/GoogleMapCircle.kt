/*
 * Wraps a map Circle bound to a controller's context and GoogleMap. Both refresh and removeCircle
 * read the lateinit circle, which throws UninitializedPropertyAccessException if circle was never
 * assigned.
 */
package uk.co.obtenix.mybentley.map.ui

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import uk.co.obtenix.mybentley.navigation.map.domain.GoogleMapController
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapCircleViewModel

open class GoogleMapCircle(
    mapCircleViewModel: MapCircleViewModel,
    private val mapController: GoogleMapController,
) {

    private val context: Context = mapController.context
    private val googleMap: GoogleMap = mapController.googleMap
    private val onChange: () -> Unit = { }
    lateinit var circle: Circle

    open fun show() {

    }

    fun hide() {

    }

    open fun refresh() {
        removeCircle()
    }

    open fun removeCircle() {
        circle.remove()
    }
}
