/*
 * Message model provider that also reports whether it is deletable, gives a display name, and
 * deletes.
 */
package uk.co.obtenix.mybentley.messages.domain

interface DeletableVehicleMessageModelProvider: VehicleMessageModelProvider {
	fun isDeletable(): Boolean
	fun getDisplayName(): String
	fun delete(completion: (Any?) -> Unit)
}
