package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import kotlinx.serialization.Serializable

/**
 * Response to the get user prompt proof request.
 *
 * @param userPromptProof User prompt proof token.
 */
@Serializable
data class UserPromptProofResponse(
    val userPromptProof: String
)
