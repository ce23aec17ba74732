/*
 * Edits an area-based alert definition. On top of the name handling it inherits, it holds a radius
 * bindable and optional map and POI view models that the screen attaches. When the name is
 * applied, the map's current centre and the radius become a new green circular area on the
 * definition, so the area follows whatever the map shows at that moment. mapController and
 * poiViewModel start null, and mapController must be set before applyName can change the area.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.toMutableBindable
import kotlin.math.round
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.alerts.data.model.Circle
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.navigation.map.domain.MapController
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class AlertAreaDefinitionEditingViewModel<DefinitionType : AlertAreaDefinitionViewModel>(
    definition: DefinitionType,
    alertDefinitions: List<AlertDefinitionViewModel>,
    performDefinitionsOperation: (
        definition: AlertDefinitionViewModel,
        operation: AlertsViewModel.DefinitionsOperation
    ) -> Unit,
    canActivateMoreDefinitions: Boolean,
    val vehicle: Vehicle,
    val navigationContext: NavigationContext
) : AlertDefinitionEditingViewModel<DefinitionType>(
    definition = definition,
    alertDefinitions = alertDefinitions,
    performDefinitionsOperation = performDefinitionsOperation,
    canActivateMoreDefinitions = canActivateMoreDefinitions
) {
    var poiViewModel: POIViewModel? = null

    var mapController: MapController<*>? = null

    /**
     * Created on first access and starts at 0.0 metres, so applying before the radius is set gives
     * a zero-radius circle.
     */
    private val _radius: MutableBindable<Double> by lazy { createRadiusBindable() }

    val locationProvider = LocationProvider
    val definitionArea get() = definition.area
    val radius get() = _radius

    override fun applyName() {
        super.applyName()
        // With no controller or no centre, the definition keeps its previous area and only the
        // name changes.
        mapController?.center?.let {
            val area = AlertDefinitionViewModel.Area(
                zone = AlertDefinitionViewModel.Area.Zone.GREEN,
                circle = Circle(
                    it, DistanceMeasurement(roundDistance(radius.value), DistanceUnit.METER)
                )
            )
            definition.updateArea(area)
        }
    }

    // Distances above one kilometre are rounded to whole kilometres.
    private fun roundDistance(distance: Double) = if (distance > 1000) {
        // For 2500 metres, round receives 2.5 and its result is divided by 0.001 to return to metres;
        // exactly 1000 takes the else branch and is left unchanged.
        round(0.001 * distance) / 0.001
    } else {
        distance
    }

    private companion object {
        fun createRadiusBindable(): MutableBindable<Double> = 0.0.toMutableBindable()
    }
}
