/*
 * Serializable market region: its region code is read from the "code" key through
 * RegionSerializer, together with its country codes.
 */
package uk.co.obtenix.mybentley.util

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarketRegion(
    @SerialName("code")
    @Serializable(with = RegionSerializer::class)
    val region: RegionCode,
    val countries: List<String>
)
