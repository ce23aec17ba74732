/*
 * Marker interface that adds no members to the shared ViewModel contract.
 */
package uk.co.obtenix.mybentley.navigation.map.ui.viewmodel

import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel

interface MapCircleViewModel : ViewModel
