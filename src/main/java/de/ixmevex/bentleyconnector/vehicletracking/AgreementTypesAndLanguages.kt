package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable

/**
 * An object that describes which agreement types and languages are available.
 *
 * @property languages The supported languages.
 * @property agreementTypes The agreement types.
 *
 * @suppress
 */
@Serializable
data class AgreementTypesAndLanguages private constructor(
    val languages: List<String>,
    val agreementTypes: List<String>
)
