/*
 * Groups the connector's public surface: a shared object interface, the Connector that turns
 * location calls into typed request objects and hands them to the HTTP client, and the error types
 * those requests report. Each public method builds a request bound to this connector and passes it
 * to execute, which runs it through performRequest. The request then reads the base URL and the
 * authentication manager back from the connector.
 */
package technology.cariad.cat.hereconnector

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.performRequest
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.json.JSONSerializable

class Here {
    interface Object : JSONSerializable {
        val id: String
    }

    class Connector(private val appId: String, private val appCode: String, private val httpClient: HttpClient, val userDataBaseURL: Uri, private val routingBaseUrl: Uri, val accessTokenProvider: AccessTokenProvider, val coroutineScope: CoroutineScope = WorkerScope) {
        interface AccessTokenProvider {
            suspend fun fetchAccessToken(): String?
        }

        suspend fun createLocation(location: Location) =
            execute(CreateRequest(this, Request.EndpointType.Location, location))

        suspend fun replaceLocation(location: Location) =
            execute(ReplaceRequest(this, Request.EndpointType.Location, location))

        suspend fun retrieveLocation(id: String) =
            execute(RetrieveRequest(this, Request.EndpointType.Location, id, false))

        /**
         * A null tagType sends no filter, so every location is listed.
         */
        suspend fun listLocations(tagType: Tag.Type?) =
            execute(ListRequest(this, Request.EndpointType.Location, tagType = tagType, returnCompleteObject = false))

        /**
         * Lazy, so the manager is built once per connector on first use and every Request's
         * getAuthorizationProvider returns this same instance.
         */
        internal val authenticationManager by lazy { AuthenticationManager(this) }

        internal suspend fun <T> execute(request: technology.cariad.cat.httpclient.Request<T, *, Error>) =
            httpClient.performRequest(request)
    }

    abstract class Error(open override val context: ContextualizedErrorContext)
        : ConnectorError,
        ContextualizedError {
        class Http(private val httpError: HttpError) : Error(httpError.asUnderlyingContext())

        class TokenProvider(context: ContextualizedErrorContext) : Error(context)
    }
}
