/*
 * Turns a stream of CarWifi updates into CarWifiState values. Each collect call collects the
 * source flow again, through a new CarWifiStateCollector that maps every update with the view
 * model.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import technology.cariad.cat.reachability.CarWifi

class CarWifiStateFlow(
    private val flow: Flow<CarWifi>,
    private val model: VehicleConnectionViewModel,
) : Flow<CarWifiState> {
    override suspend fun collect(collector: FlowCollector<CarWifiState>) {
        flow.collect(
            CarWifiStateCollector(
                collector,
                model,
            ),
        )
    }
}
