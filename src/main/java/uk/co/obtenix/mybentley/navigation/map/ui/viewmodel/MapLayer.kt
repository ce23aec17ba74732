/*
 * The base layer the map draws: the plain road map or satellite imagery. The choice is kept in
 * Preferences.Navigation.mapLayer and switched by the map buttons.
 */
package uk.co.obtenix.mybentley.navigation.map.ui.viewmodel

enum class MapLayer { DEFAULT, SATELLITE }
