/*
 * Maps a set of DayOfWeek to an object with one boolean per day, keyed by the plural lowercase day
 * name, and back again. Decoding keeps only the days whose flag is true, and encoding always
 * writes all seven keys.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.DayOfWeek
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * De-/serializes a group of weekdays in objects of boolean form
 *
 * Deserializes:
 * ```json
 * {
 *   "mondays": true,
 *   "tuesdays": false,
 *   "wednesdays": true,
 *   ...
 * }
 * ```
 */
object WeekdaysBooleanSerializer : KSerializer<Set<DayOfWeek>> {

  private val mapSerializer = MapSerializer(String.serializer(), Boolean.serializer())

  override val descriptor = mapSerializer.descriptor

  /**
   * Unlike the array form, this never throws on an unrecognised key: such a key maps to null and
   * is removed by filterNotNull, as are entries set to false.
   */
  override fun deserialize(decoder: Decoder): Set<DayOfWeek> =
      mapSerializer
          .deserialize(decoder)
          .map { (day, enabled) ->
              if(enabled) {
                  DayOfWeek.entries.firstOrNull {
                      // Removing the last s and uppercasing turns "mondays" into "MONDAY", and the
                      // uppercase step also makes key matching case-insensitive.
                      it.name == day.substringBeforeLast("s").uppercase()
                  }
              } else {
                  null
              }
          }
          .filterNotNull()
          .toSet()

  override fun serialize(encoder: Encoder, value: Set<DayOfWeek>) =
      mapSerializer.serialize(
          encoder,
          DayOfWeek.entries.associate {
              // Days absent from the set are written as false, so {MONDAY} gives mondays true and
              // the other six keys false.
              Pair(it.name.lowercase() + "s", value.contains(it))
          })
}
