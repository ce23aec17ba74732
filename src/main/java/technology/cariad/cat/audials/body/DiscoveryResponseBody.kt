/*
 * Holds the discovery reply, a JSON object whose server key is a string list.
 */
package technology.cariad.cat.audials.body

import kotlinx.serialization.Serializable

@Serializable
data class DiscoveryResponseBody(
    val server: List<String>
)
