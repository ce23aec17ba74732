/*
 * Holds the JSON request body sent to create or refresh a session, serialized with
 * kotlinx.serialization, whose snake_case wire keys come from the SerialName annotations. The
 * secondary constructor is the usual way to build it: it takes the app configuration, a user ID, a
 * locale, an optional previous session and a location, and fills every field. The last four
 * properties are nullable because a first session request leaves them unset.
 */
package technology.cariad.cat.audials.body

import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.audials.Audials
import technology.cariad.cat.audials.models.Session

/**
 * Request body for creating a new session.
 */
@Serializable
internal data class NewSessionRequestBody(
    /**
     * The user ID.
     */
    val username: String,

    /**
     * The user password.
     */
    val password: String,

    /**
     * Name of the Audials kind.
     */
    @SerialName("audials_kind")
    val audialsKind: String,

    /**
     * Audials version number.
     */
    @SerialName("audials_version")
    val audialsVersion: String,

    @SerialName("user_uuid")
    /**
     * The user UUID.
     */
    val userUuid: String,

    @SerialName("auth_type")
    /**
     * Authentication type (e.g. "anonym").
     */
    val authType: String,

    /**
     * Language code of the locale.
     */
    val language: String,

    /**
     * Old session ID (if applicable). Only required when refreshing session.
     */
    @SerialName("old_session_id")
    val oldSessionId: String?,

    /**
     * Keeps user data. Only passed in for session refreshes.
     */
    @SerialName("keep_data")
    val keepData: Boolean?,

    /**
     * Optional reason for the session creation request.
     */
    val reason: String?,

    /**
     * Location object.
     */
    val location: Session.Location?
) {
    /**
     * The one user ID fills username, password and userUuid, and authType is always "anonym". Only
     * the language code of the locale is sent, so Locale("de", "DE") gives "de". A non-null
     * oldSession marks a refresh: its sessionId is sent, keepData becomes false and reason becomes
     * "errorCommunicating". Without one, all three are null.
     */
    internal constructor(
        configuration: Audials.Configuration,
        userID: String,
        locale: Locale,
        oldSession: Session?,
        location: Session.Location?
    ) : this(
        username = userID,
        password = userID,
        audialsKind = configuration.appName,
        audialsVersion = configuration.appVersion,
        userUuid = userID,
        authType = "anonym",
        language = locale.language,
        oldSessionId = oldSession?.sessionId,
        keepData = if (oldSession != null) false else null,
        reason = if (oldSession != null) "errorCommunicating" else null,
        location = location
    )
}
