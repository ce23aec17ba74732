/*
 * Turns a set of DayOfWeek into a list of lowercase day names and back. The list handling is
 * delegated to a ListSerializer of strings, so the format sees a plain string array.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.DayOfWeek
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * De-/serializes a group of weekdays in array form
 *
 * Deserializes:
 * ```json
 * ["monday","tuesday","wednesday"...]
 * ```
 */
class WeekdaysArraySerializer : KSerializer<Set<DayOfWeek>> {

  private val stringListSerializer = ListSerializer(String.serializer())

  /**
   * Reusing the list descriptor makes the schema identical to List<String>.
   */
  override val descriptor: SerialDescriptor = stringListSerializer.descriptor

  /**
   * Duplicate names collapse in toSet, so ["monday","monday"] yields one MONDAY, and an empty
   * array yields an empty set.
   */
  override fun deserialize(decoder: Decoder): Set<DayOfWeek> =
      stringListSerializer.deserialize(decoder).map { value ->
        DayOfWeek.entries.firstOrNull {
          // Matching is exact against the lowercased enum name, so "Monday" or "mon" reaches the
          // throw below and fails the whole decode.
          it.name.lowercase() == value
        } ?: throw SerializationException("Unknown day [$value]")
      }.toSet()

  override fun serialize(encoder: Encoder, value: Set<DayOfWeek>) {

      // List order follows the iteration order of the given set.
      val list = value.map { it.name.lowercase() }

      stringListSerializer.serialize(
          encoder,
          list
      )
  }
}
