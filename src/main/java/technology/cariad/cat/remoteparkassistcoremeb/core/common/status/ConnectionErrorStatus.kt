/*
 * A closed set of connection outcomes, with NoError as the non-error case, so a when over it needs
 * no else. Only the unsupported-version case carries data, a version string that defaults to null.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.status

sealed interface ConnectionErrorStatus {

    data object NoError : ConnectionErrorStatus
    data object UnknownError : ConnectionErrorStatus
    data object ConnectionEstablishmentError : ConnectionErrorStatus
    data object ConnectionLostError : ConnectionErrorStatus
    data object PlayProtectionError : ConnectionErrorStatus
    data class UnsupportedRpaVersionError(val version: String? = null) : ConnectionErrorStatus
    data object BackgroundActivityError : ConnectionErrorStatus
    data object AntennaVersionOutdated : ConnectionErrorStatus
    data object AppVersionOutdated : ConnectionErrorStatus
}
