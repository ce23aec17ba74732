/*
 * Serializable link parameter messages: a request whose four fields all have defaults, and a
 * response carrying interval, latency, timeout and a status byte.
 */
package technology.cariad.cat.genx.protocol.data

import kotlinx.serialization.Serializable

@Serializable
sealed class LinkParameters {
    /**
     * Because every field has a default, kotlinx.serialization fills in any field missing from the
     * input.
     */
    @Serializable
    data class RequestValues(
        val intervalMinFactor: Int = 12,
        val intervalMaxFactor: Int = 12,
        val connectionLatency: Int = 0,
        val connectionTimeoutFactor: Int = 200,
    ) : LinkParameters()

    /**
     * With no defaults, all four fields must be present when decoding.
     */
    @Serializable
    data class ResponseValues(
        val interval: Int,
        val latency: Int,
        val timeout: Int,
        val linkParameterStatus: Byte,
    ) : LinkParameters()
}
