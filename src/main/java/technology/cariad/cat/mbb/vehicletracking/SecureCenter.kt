/*
 * Holds a security center's name and phone numbers, with value equality and JSON conversion. There
 * are two read paths. The companion fromJson reads the "numbers" key that serialize writes, so it
 * restores stored objects. The secondary constructor reads "phonenumber", the shape
 * SecureCenterRequest parses from the server.
 */
package technology.cariad.cat.mbb.vehicletracking

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class SecureCenter(val name: String, val numbers: List<String>) : JSONSerializable {

  companion object : JSONInstantiator<SecureCenter> {
    override fun fromJson(jsonObject: JSONObject): SecureCenter {
      return SecureCenter(
        name = jsonObject.getStringPath("name"),
        numbers = jsonObject.decodeJsonArrayList("numbers").filterNotNull()
      )
    }
  }

  /**
   * Don't feed serialize output to this constructor: serialize writes "numbers", not
   * "phonenumber", so that key would not be found here.
   */
  constructor(jsonObject: JSONObject) : this(
    name = jsonObject.getStringPath("name"),
    numbers = jsonObject.decodeJsonArrayList("phonenumber").filterNotNull()
  )

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SecureCenter) return false

    if (name != other.name) return false
    // List equality is order-sensitive, so the same numbers in a different order make two centers
    // unequal.
    if (numbers != other.numbers) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + numbers.hashCode()
    return result
  }

  override fun serialize(): JSONObject {
    var result = JSONObject()
    result = result.putString(name, "name")
    result = result.putCollection(numbers, "numbers")
    return result
  }

  override fun toString(): String {
    return "SecureCenter(name=$name, numbers=$numbers)"
  }
}
