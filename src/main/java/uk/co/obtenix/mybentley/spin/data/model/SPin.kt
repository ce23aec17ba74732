/*
 * Wraps a PIN string, serialized under the JSON key "sPin" and empty when absent.
 */
package uk.co.obtenix.mybentley.spin.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SPin(@SerialName("sPin") internal val rawValue: String = "")
