/*
 * Builds the fallback alert area and its circle: a fresh green zone whose circle sits at the map's
 * default coordinate with the short alert radius, created anew on every call.
 */
@file:JvmName("AlertAreaDefinitionViewModelKt")

package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.data.model.Circle
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel

fun defaultArea(): AlertDefinitionViewModel.Area = createDefaultArea()

private fun createDefaultArea() =
    AlertDefinitionViewModel.Area(
        zone = AlertDefinitionViewModel.Area.Zone.GREEN,
        circle = createDefaultCircle()
    )

fun createDefaultCircle() =
    Circle(
        MapViewViewModel.defaultCoordinate, AlertsConstants.shortDistance
    )
