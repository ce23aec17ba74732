/*
 * Loads message models asynchronously and delivers them as one list through a completion callback.
 */
package uk.co.obtenix.mybentley.messages.domain

interface VehicleMessageModelProvider {
	fun loadMessageModels(completion: (List<VehicleMessageModel>) -> Unit)
}
