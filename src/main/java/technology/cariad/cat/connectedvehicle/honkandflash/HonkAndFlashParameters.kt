/*
 * The parameters of a honk-and-flash request as its body carries them: whether the vehicle honks
 * and flashes or only flashes, and for how many seconds.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HonkAndFlashParameters(
    val mode: String,
    @SerialName("duration_s")
    val durationSeconds: Int? = null,
)
