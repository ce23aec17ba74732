/*
 * Describes a web form and builds the HTTP request that opens it. createRequest resolves the URI
 * from a static or suspending provider and appends fixed and per-call query parameters. It then
 * runs every session configuration's authentication and folds the results into the request. The
 * resolved URI is kept in a field so that error contexts built later carry the form's URL. A
 * failed URI lookup becomes RequestCreationFailed, and authentication errors that are not already
 * a WebformError become AuthenticationFailed.
 */
package uk.co.obtenix.mybentley.webforms

import android.net.Uri
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import technology.cariad.cat.httpclient.httpUniqueRequestIdentifierKey
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.withError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.errorhandling.WebformError

/**
 * queryParameters go on every request ahead of per-call parameters; hasDynamicTitle only decides
 * whether dynamicTitle exists.
 */
abstract class WebForm(
    val id: String,
    val title: String,
    val isMultipage: Boolean = false,
    hasDynamicTitle: Boolean = false,
    val supportsBackNavigation: Boolean = false,
    val userSessionConfigurations: List<UserSessionConfiguration<*>> = emptyList(),
    private val queryParameters: List<QueryParameter> = mutableListOf(),
) {
    open val enabled = true

    /**
     * Headers copied into every Request this form builds; none by default.
     */
    open val headers: Set<Any> = emptySet()

    abstract val uriProvider: UriProvider

    /**
     * Static holds a URI known up front; Async defers to a suspending block, whose Failure
     * createRequest turns into RequestCreationFailed.
     */
    sealed class UriProvider {
        data class Static(val uri: Uri) : UriProvider()
        data class Async(
            val block: suspend () -> Result<Uri, SDKError>
        ) : UriProvider()
    }

    /**
     * Runs inside coroutineScope so the authentication jobs that buildRequest starts are children
     * of this call and all finish before it returns.
     */
    open suspend fun createRequest(
        additionalParameters: List<QueryParameter>
    ): Result<Request, SDKError> = coroutineScope {
        val uri = when (val provider = uriProvider) {
            is UriProvider.Static -> Success(provider.uri)
            is UriProvider.Async -> provider.block()
        }

        // Stored before building so error contexts created during authentication include the URL;
        // a failed lookup sets it back to null, so an earlier call's URL is not reported.
        resolvedUri = uri.getResultOrNull()

        when (uri) {
            is Success -> buildRequest(
                coroutineScope = this,
                uriResult = uri.result,
                additionalParameters = additionalParameters
            )

            is Failure -> Failure(
                WebformError.RequestCreationFailed(
                    createErrorContext().withError(uri.error)
                )
            )
        }
    }

    /**
     * Fixed parameters are appended before additional ones and keys are not merged, so a repeated
     * key yields both values in that order, e.g. ?a=1&a=2.
     */
    fun buildUri(uri: Uri, additionalParameters: List<QueryParameter>) =
        uri.buildUpon().apply {
            queryParameters.forEach { (key, value) -> appendQueryParameter(key, value) }
            additionalParameters.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build()

    /**
     * Always records the form id and a request identifier derived from it, e.g.
     * "myBentley.WebForms.deleteAccount"; the URL key is added only once a URI has been resolved.
     */
    fun createErrorContext() = ContextualizedErrorContext().apply {
        put(ContextualizedErrorContextKey.webFormName, id)
        put(ContextualizedErrorContextKey.httpUniqueRequestIdentifierKey, "myBentley.WebForms.$id")
        resolvedUri?.let { url -> put(ContextualizedErrorContextKey.webFormURL, url.toString()) }
    }

    /**
     * A bindable copy of the title exists only when hasDynamicTitle is set; otherwise null, and
     * the title stays fixed.
     */
    val dynamicTitle: MutableBindable<String>? = if (hasDynamicTitle) {
        mutableBindableOf(title)
    } else {
        null
    }

    private var resolvedUri: Uri? = null

    /**
     * Builds a Request and applies the authentication of each UserSessionConfiguration to it,
     * stopping at the first error.
     */
    private suspend fun buildRequest(
        coroutineScope: CoroutineScope,
        uriResult: Uri,
        additionalParameters: List<QueryParameter>,
    ): Result<Request, SDKError> {
        // Starts from the form's headers and full query; each configuration then adds its
        // authentication on top of this request.
        val request = Request(
            uri = buildUri(uriResult, additionalParameters),
            headers = headers
        )

        // Start all coroutines in parallel
        val jobs = this.userSessionConfigurations.map { configuration ->
            val job = coroutineScope.async { configuration.authenticate() }
            // Keeps each configuration paired with its deferred so results are applied in list
            // order, not completion order.
            configuration to job
        }

        // Wait for all coroutines to finish
        val deferredResults = jobs.map { (configuration, job) ->
            configuration to job.await()
        }

        // Sequentially combine results
        var result: Result<Request, SDKError> = Success(
            request
        )
        // All authentications have already finished here; once result is a Failure it is already a
        // WebformError, so combineResults carries it forward and later configurations are not
        // applied.
        deferredResults.forEach { (configuration, authResult) ->
            result = combineResults(result, configuration, authResult)
        }
        // With no configurations this is the plain request without any authentication.
        return result
    }

    /**
     * An existing failure wins, then a failed authentication; otherwise the configuration applies
     * the Authenticator to the request. Other errors are wrapped in AuthenticationFailed with this
     * form's error context, while a WebformError passes through as is.
     */
    private fun combineResults(
        requestResult: Result<Request, SDKError>,
        userSessionConfiguration: UserSessionConfiguration<*>,
        authRequestResult: Result<Authenticator, SDKError>,
    ): Result<Request, SDKError> = when (requestResult) {
        is Failure -> when (requestResult.error) {
            is WebformError -> Failure(requestResult.error)
            else -> Failure(
                WebformError.AuthenticationFailed(
                    createErrorContext().withError(requestResult.error)
                )
            )
        }

        is Success -> when (authRequestResult) {
            is Failure -> when (authRequestResult.error) {
                is WebformError -> Failure(authRequestResult.error)
                else -> Failure(
                    WebformError.AuthenticationFailed(
                        createErrorContext().withError(authRequestResult.error)
                    )
                )
            }

            is Success -> Success(
                userSessionConfiguration.applyAuthentication(
                    authRequestResult.result,
                    requestResult.result
                )
            )
        }
    }
}
