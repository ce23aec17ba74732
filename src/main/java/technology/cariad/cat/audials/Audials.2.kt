/*
 * Holds the persisted state, configuration and error types for requests, plus helpers that restore
 * a saved session and turn any thrown exception into an Audials.Error. A failing call is passed
 * through toAudialsError with its request identifier, which maps I/O failures to Network, maps
 * other throwables to RequestFailed, and leaves existing Audials errors untouched. Restoring a
 * session needs both the session and its timestamp.
 */
package technology.cariad.cat.audials

import io.ktor.util.AttributeKey
import kotlinx.serialization.Serializable
import technology.cariad.cat.audials.models.Session
import java.io.IOException
import java.time.Instant
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.Pair

class Audials{

    @Serializable
    data class PersistableData(
        val userID: String,
        val session : Session?,
        val sessionLastUpdatedTs : Long?,
    )

    @Serializable
    data class Configuration(
        val audialsID: String,
        val audialsSecret: String,
        val appName: String,
        val appVersion: String,

        val apiVersion: String = "3.0",
    )

    /**
     * Each subclass builds uniqueRequestIdentifier by prefixing "Audials." to its
     * requestIdentifier, so an id of "search" becomes "Audials.search".
     */
    sealed class Error(
        val uniqueRequestIdentifier : String
    ): Throwable(){
        data class Network(
            val requestIdentifier: String,
            val ioException: IOException,
        ): Error("Audials.$requestIdentifier"){
            override val cause: Throwable?
                get() = ioException
        }

        data class InvalidResponse(
            val requestIdentifier: String,
            val statusCode : Int,
            val receivedBody : String?,
        ): Error("Audials.$requestIdentifier")

        data class RequestFailed(
            val requestIdentifier: String,
            override val cause: Throwable,
        ): Error("Audials.$requestIdentifier")
    }
}

val uniqueRequestIdentifierKey = AttributeKey<String>("Audials.UniqueRequestIdentifier")

/**
 * Lowercases the locale's country code, so Locale.GERMANY gives "de".
 */
val Locale.location
    get() =
        this.country.lowercase()

val Audials.Client.location
    get() =
        this.locale.location

/**
 * Returns null unless both fields are set; a timestamp of 1000 restores as one second after the
 * epoch.
 */
val Audials.PersistableData.restoredSessionPair
    get() : Pair<Session, Instant>? =
        if (this.session != null && this.sessionLastUpdatedTs != null) {
            Pair(
                this.session,
                Instant.ofEpochMilli(this.sessionLastUpdatedTs),
            )
        } else null

fun Throwable.toAudialsError(uniqueRequestIdentifier: String): Audials.Error {
    // Cancellation is propagated rather than wrapped
    if (this is CancellationException) {
        throw this
    }

    return when (this) {
        is Audials.Error -> {
            // Already-converted errors come back unchanged, so converting twice never nests them.
            this
        }

        is IOException -> {
            Audials.Error.Network(
                requestIdentifier = uniqueRequestIdentifier,
                ioException = this,
            )
        }

        else -> {
            Audials.Error.RequestFailed(
                requestIdentifier = uniqueRequestIdentifier,
                cause = this,
            )
        }
    }
}
