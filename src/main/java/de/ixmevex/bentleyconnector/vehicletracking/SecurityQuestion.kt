/*
 * A security question, made of a code plus translated texts keyed by map key, compared and hashed
 * by value.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable

@Serializable
public class SecurityQuestion(
  public val code: String,
  public val translations: Map<String, String>,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SecurityQuestion) return false

    if (code != other.code) return false
    if (translations != other.translations) return false

    return true
  }

  /**
   * Map equality and hashing ignore entry order, so the same translations in a different order
   * still match.
   */
  override fun hashCode(): Int {
    var result = code.hashCode()
    result = 31 * result + translations.hashCode()
    return result
  }

  override fun toString(): String = "SecurityQuestion(code=$code, translations=$translations)"
}
