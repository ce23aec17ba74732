/*
 * Wraps the view model's updateLoadingStateChange as a suspend (Boolean) -> Unit, so it can be
 * handed on wherever such a callback is expected.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui.viewmodel

import kotlin.jvm.internal.AdaptedFunctionReference

internal class VehicleConnectionViewModelToggleBLEIdentAgreement1(
	model: VehicleConnectionViewModel
) : AdaptedFunctionReference(2,
	model, VehicleConnectionViewModel::class.java, "updateLoadingStateChange", "updateLoadingStateChange(Z)V", 4), suspend (Boolean) -> Unit {
	override suspend fun invoke(inProgress: Boolean) = updateLoadingState(inProgress)

	/**
	 * Casts the stored receiver back to the view model from the constructor and forwards the flag
	 * unchanged.
	 */
	suspend fun updateLoadingState(inProgress: Boolean) = (receiver as VehicleConnectionViewModel).updateLoadingStateChange(inProgress)
}
