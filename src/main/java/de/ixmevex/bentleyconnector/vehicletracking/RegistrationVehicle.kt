/*
 * Describes a vehicle being registered for tracking: only the VIN is required, and the rest is
 * optional metadata. There are two JSON forms. The serialization plugin uses the property names,
 * except that the country code is written under registrationCountry. toJson builds its own object,
 * leaving out absent values and writing the category, body and colour through their jsonValue.
 * Equality, hashing and toString all cover the same eight properties, so instances behave as
 * values.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import unnamed.VehicleColor

@Serializable
public class RegistrationVehicle(
  public val vin: String,
  public val modelName: String? = null,
  @SerialName("registrationCountry")
  public val registrationCountryCode: String? = null,
  public val registrationStateCode: String? = null,
  public val categoryType: VehicleCategoryType? = null,
  public val bodyType: VehicleBodyType? = null,
  public val colour: VehicleColor? = null,
  public val licensePlate: String? = null,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RegistrationVehicle) return false

    if (vin != other.vin) return false
    if (modelName != other.modelName) return false
    if (registrationCountryCode != other.registrationCountryCode) return false
    if (registrationStateCode != other.registrationStateCode) return false
    if (categoryType != other.categoryType) return false
    if (bodyType != other.bodyType) return false
    if (colour != other.colour) return false
    if (licensePlate != other.licensePlate) return false

    return true
  }

  /**
   * Uses the usual 31-multiplier fold over the same fields that equals compares, with a null field
   * adding 0. For example, a vehicle with only a VIN hashes to vin.hashCode() times 31 to the
   * seventh power, with Int overflow wrapping.
   */
  override fun hashCode(): Int {
    var result = vin.hashCode()
    result = 31 * result + (modelName?.hashCode() ?: 0)
    result = 31 * result + (registrationCountryCode?.hashCode() ?: 0)
    result = 31 * result + (registrationStateCode?.hashCode() ?: 0)
    result = 31 * result + (categoryType?.hashCode() ?: 0)
    result = 31 * result + (bodyType?.hashCode() ?: 0)
    result = 31 * result + (colour?.hashCode() ?: 0)
    result = 31 * result + (licensePlate?.hashCode() ?: 0)
    return result
  }

  /**
   * A key is left out whenever its field is null or its jsonValue returns null. vin is always
   * written, even when it is empty. An empty modelName is still written, but an empty country,
   * state or plate is dropped.
   */
  public fun toJson(): JsonObject = buildJsonObject {
    bodyType?.jsonValue()?.let { put("bodyType", kotlinx.serialization.json.JsonPrimitive(it)) }
    categoryType?.jsonValue()?.let { put("categoryType", kotlinx.serialization.json.JsonPrimitive(it)) }
    colour?.jsonValue()?.let { put("colour", kotlinx.serialization.json.JsonPrimitive(it)) }
    modelName?.let { put("modelName", kotlinx.serialization.json.JsonPrimitive(it)) }
    // An empty string is treated the same as absent, so the key is never sent with a blank value.
    registrationCountryCode
      ?.takeIf { it.isNotEmpty() }
      ?.let { put("registrationCountry", kotlinx.serialization.json.JsonPrimitive(it)) }
    registrationStateCode
      ?.takeIf { it.isNotEmpty() }
      ?.let { put("registrationStateCode", kotlinx.serialization.json.JsonPrimitive(it)) }
    put("vin", kotlinx.serialization.json.JsonPrimitive(vin))
    licensePlate
      ?.takeIf { it.isNotEmpty() }
      ?.let { put("licensePlate", kotlinx.serialization.json.JsonPrimitive(it)) }
  }

  override fun toString(): String = "RegistrationVehicle(vin=$vin, modelName=$modelName, registrationCountryCode=$registrationCountryCode, registrationStateCode=$registrationStateCode, categoryType=$categoryType, bodyType=$bodyType, colour=$colour, licensePlate=$licensePlate)"
}
