/*
 * Maps a car remote tile's view model to the CarRemoteItem enum entry that identifies it, chosen
 * by the view model's runtime type.
 */
package uk.co.obtenix.mybentley.carremote.domain

import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsCarRemoteItemViewModel
import uk.co.obtenix.mybentley.assistancecall.ui.viewmodel.AssistanceCallItemViewModel
import uk.co.obtenix.mybentley.carremote.media.ui.WebRadioCarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.CubicDataPlansCarRemoteItemViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPACarRemoteItemViewModel
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rts.ui.viewmodel.RTSCarRemoteItemViewModel
import uk.co.obtenix.mybentley.rvt.RVTCarRemoteItemViewModel
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmCarRemoteItemViewModel

/**
 * The car remote tiles, stored by value in the per-vehicle tile order.
 */
enum class CarRemoteItem(val value: String) {
    CAR_REMOTE_RTS("rts"),
    CAR_REMOTE_RAH("rah"),
    CAR_REMOTE_RBC("rbc"),
    CAR_REMOTE_RPC("rpc"),
    CAR_REMOTE_RPA("rpa"),
    CAR_REMOTE_ALERTS("alerts"),
    CAR_REMOTE_THEFT_ALARM("theftAlarm"),
    CAR_REMOTE_RVT("rvt"),
    CAR_REMOTE_ASSISTANCE_CALL("assistanceCall"),
    CAR_REMOTE_RADIO("radio"),
    CAR_REMOTE_DATASERVICE("dataService");

    companion object {
        /** The available items in the stored order; items the order doesn't hold yet follow. */
        fun sortedByOrder(available: List<CarRemoteItem>, order: List<CarRemoteItem>): List<CarRemoteItem> =
            order.filter { it in available } + available.filter { it !in order }
    }
}

/**
 * Branches are tested from top to bottom and the first matching type wins. Any view model type not
 * listed yields null, so callers must handle a missing item.
 */
fun CarRemoteItemViewModel.toCarRemoteItem(): CarRemoteItem? = when (this) {
    is RTSCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RTS
    is RAHCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RAH
    is RBCCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RBC
    is RPCCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RPC
    is RPACarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RPA
    is AlertsCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_ALERTS
    is TheftAlarmCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_THEFT_ALARM
    is RVTCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RVT
    is AssistanceCallItemViewModel -> CarRemoteItem.CAR_REMOTE_ASSISTANCE_CALL
    is WebRadioCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_RADIO
    is DataServiceCarRemoteItemViewModel,
    is CubicDataPlansCarRemoteItemViewModel -> CarRemoteItem.CAR_REMOTE_DATASERVICE
    else -> null
}
