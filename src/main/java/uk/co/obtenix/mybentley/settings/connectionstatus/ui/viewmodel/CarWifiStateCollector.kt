/*
 * Sits between a CarWifi source and a CarWifiState collector, sending one mapped state downstream
 * for each update.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

import technology.cariad.cat.reachability.CarWifi
import technology.cariad.cat.reachability.CarWifiManager

import uk.co.obtenix.mybentley.ApplicationContextProvider

class CarWifiStateCollector(
    private val collector: FlowCollector<CarWifiState>,
    private val model: VehicleConnectionViewModel,
) : FlowCollector<CarWifi> {
    /**
     * The incoming value only triggers a new reading: the state comes from the view model reading
     * the CarWifiManager instance for the application context.
     */
    override suspend fun emit(value: CarWifi) {
        collector.emit(
            model.toCarWifiState(
                CarWifiManager.getInstance(ApplicationContextProvider.applicationContext),
            ),
        )
    }
}
