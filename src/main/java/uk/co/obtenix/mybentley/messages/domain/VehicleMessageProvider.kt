/*
 * Builds vehicle messages by loading models from a model provider and rendering each model for the
 * held vehicle.
 */
package uk.co.obtenix.mybentley.messages.domain

import java.lang.ref.WeakReference
import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.vehicle.Vehicle

class VehicleMessageProvider(
	vehicle: Vehicle,
	private val modelProvider: VehicleMessageModelProvider
) : MessageProvider {
	/**
	 * Held weakly, so this provider does not keep the vehicle alive. Once it is gone, loadMessages
	 * returns an empty list without calling the model provider.
	 */
	private val vehicleRef: WeakReference<Vehicle> = WeakReference(vehicle)

	override fun loadMessages(completion: (List<Message>) -> Unit) {
		vehicleRef.get()?.let { vehicle ->
			modelProvider.loadMessageModels { models ->
				val messages = models.map { it.createMessage(vehicle) }
				completion(messages)
			}
		} ?: completion(emptyList())
	}
}
