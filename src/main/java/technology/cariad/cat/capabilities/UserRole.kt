/*
 * Names the role a user must hold on a vehicle to perform an operation, as the backend delivers it
 * in a capability's operation list.
 */
package technology.cariad.cat.capabilities

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * Role of a user on a vehicle, carried as the backend's raw string.
 *
 * @property rawValue String value delivered by the backend
 */
@Serializable
@JvmInline
value class UserRole(val rawValue: String)
