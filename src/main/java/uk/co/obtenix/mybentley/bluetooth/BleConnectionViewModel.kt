/*
 * Marker interface grouping BLE connection view models under the shared ViewModel type.
 */
package uk.co.obtenix.mybentley.bluetooth

import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel

interface BleConnectionViewModel : ViewModel
