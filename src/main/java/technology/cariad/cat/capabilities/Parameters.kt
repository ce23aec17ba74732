package technology.cariad.cat.capabilities

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.util.ParametersSerializer

/**
 * @param parameters Parameters belonging to the operation
 */
@JvmInline
@Serializable
value class Parameters<Id: Capability.Identifier>(
  @Serializable(with = ParametersSerializer::class)
  val parameters: Map<String, Any>
) {
  /**
   * Returns the value of the named parameter as text, or null when it is absent.
   */
  operator fun get(key: String): String? = parameters[key]?.toString()
}
