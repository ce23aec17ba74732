/*
 * Dashboard target that names a vehicle by VIN plus an optional inner step, with hand-written
 * equality over both fields.
 */
package uk.co.obtenix.mybentley.common.domain

class VehicleWithVIN(override val vin: String, val target: VehicleDashboardTarget? = null) : AppNavigationEventTargetWithVin {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is VehicleWithVIN) return false

		if (vin != other.vin) return false
		if (target != other.target) return false

		return true
	}

	override fun hashCode(): Int {
		// Hashes only the VIN, which still agrees with equals: two objects with the same VIN but
		// different targets are unequal yet share a hash.
		return vin.hashCode() * 31
	}

	override fun toString(): String {
		return "VehicleWithVIN(vin=$vin, target=$target)"
	}
}
