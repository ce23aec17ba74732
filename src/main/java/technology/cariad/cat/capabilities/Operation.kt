/*
 * Describes one operation of a capability as kotlinx.serialization decodes it from JSON. Only id
 * and scopes must be present; a missing role becomes null, a missing "securePIN" key becomes
 * false, and a missing status becomes an empty list.
 */
package technology.cariad.cat.capabilities

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents an operation of a [Capability].
 *
 * A [Capability] can offer multiple operations, which are identified using the provided
 * identifier.
 *
 * @param id Identifier of the operation
 * @param scopes Scopes associated with the operation
 * @param requiredUserRole Specifies which [UserRole] is required to perform the operation
 * @param isSecurePINRequired Specifies whether the operation needs a secure PIN for security reasons
 * @param status A list of [Status] objects that can occur for the operation or an empty list if no
 *  information on [Status] is provided by the infrastructure
 */
@Serializable
data class Operation(
  val id: Identifier,
  val scopes: Set<String>,
  val requiredUserRole: UserRole? = null,

  @SerialName("securePIN")
  val isSecurePINRequired: Boolean = false,

  val status: List<Status> = emptyList()
) {
  /**
   * The identifier is a value class over one String, so it serializes as the bare string rather
   * than as a nested object.
   */
  @Serializable
  @JvmInline
  value class Identifier(val rawValue: String) {
    companion object {
      /**
       * Builds the identifier of a known operation, refusing a blank raw value.
       */
      fun checkRawValue(rawValue: String): Identifier {
        require(rawValue.isNotBlank()) { "Operation identifier must not be blank" }
        return Identifier(rawValue)
      }
    }
  }
}
