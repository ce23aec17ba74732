/*
 * Marker interface with no members, implemented by the app's base view model.
 */
package uk.co.obtenix.mybentley.common.ui.viewmodel

interface ViewModel
