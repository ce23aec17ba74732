/*
 * Holds one assistance phone number with an optional region and flags, and converts it to and from
 * JSON. Serializing writes only region, flags and number, so the region group is never stored and
 * is always worked out again from the region when the object is read back.
 */
package uk.co.obtenix.mybentley.assistancecall.domain

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putString
import uk.co.obtenix.mybentley.ui.phone.DialogPhoneNumber

data class VehicleAssistancePhoneNumber(
    val region: String?,
    val flags: String?,
    override val number: String,
    val regionGroup: VehicleAssistanceRegionGroup?,
) : DialogPhoneNumber(
) {
  override val label: String? get() = flags

  /**
   * The region group is left out here on purpose, because deserialize recomputes it from the
   * region.
   */
  override fun serialize(): JSONObject {
    return JSONObject().putString(region, "region").putString(flags, "flags").putString(number, "number")
  }

  companion object {
    fun deserialize(jsonObject: JSONObject): VehicleAssistancePhoneNumber {
      val region = jsonObject.getStringPath("region")
      val flags = jsonObject.optStringOrNull("flags")
      val number = jsonObject.getStringPath("number")
      // "EU" and "NA" map straight to their groups. Any other code takes the first group whose
      // regions list contains it, or null if none does. For example, "NA" gives NORTH_AMERICA
      // without any search of the regions lists.
      val group = when (region) {
        "EU" -> VehicleAssistanceRegionGroup.EUROPE
        "NA" -> VehicleAssistanceRegionGroup.NORTH_AMERICA
        else -> VehicleAssistanceRegionGroup.entries.firstOrNull {
          it.regions?.contains(region) == true
        }
      }
      return VehicleAssistancePhoneNumber(region, flags, number, group)
    }
  }

}
