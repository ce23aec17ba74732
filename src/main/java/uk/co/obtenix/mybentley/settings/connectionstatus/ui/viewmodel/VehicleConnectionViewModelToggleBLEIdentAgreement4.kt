/*
 * Wraps the view model's updateLoadingStateChange as a suspend (Boolean) -> Unit callback, so it
 * can be passed on as a function value.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

import kotlin.jvm.internal.AdaptedFunctionReference

internal class VehicleConnectionViewModelToggleBLEIdentAgreement4(
	model: VehicleConnectionViewModel
) : AdaptedFunctionReference(2,
	model, VehicleConnectionViewModel::class.java, "updateLoadingStateChange", "updateLoadingStateChange(Z)V", 4), suspend (Boolean) -> Unit {
	override suspend fun invoke(inProgress: Boolean) = updateLoadingState(inProgress)

	/**
	 * Casts the receiver back to the constructor's view model and forwards the flag to it.
	 */
	suspend fun updateLoadingState(inProgress: Boolean) = (receiver as VehicleConnectionViewModel).updateLoadingStateChange(inProgress)
}
