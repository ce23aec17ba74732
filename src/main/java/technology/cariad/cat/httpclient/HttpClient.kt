/*
 * Runs HTTP requests end to end. execute posts a runnable to WorkerHandler; the runnable opens a
 * telemetry span, authorizes the request if it is Authorized, then builds it and sends it through
 * the RequestManager, and validates, logs and parses the response. Each outcome ends in exactly
 * one resultHandler call, either invoked directly or posted to the CompletionHandler. Every
 * failure path goes through completeWithError, which turns it into a ConnectorError and also
 * pushes it to errorObservers and errorFlow. Pending requests are tracked per runnable, so a
 * runnable that throws inside WorkerHandler still completes its request. After stop, new execute
 * calls fail at once.
 */
package technology.cariad.cat.httpclient

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanContext
import io.opentelemetry.api.trace.Tracer

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.logger.L
import technology.cariad.cat.observing.Observers
import technology.cariad.cat.telemetry.ParentSpanSpec
import technology.cariad.cat.telemetry.RelatedSpans
import technology.cariad.cat.telemetry.RelatedSpansBuilder
import technology.cariad.cat.telemetry.TelemetryFeature
import technology.cariad.cat.telemetry.withSpan
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.withContext
import technology.cariad.cat.utility.error.withError
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.error.withThrowable
import technology.cariad.cat.utility.extensions.debugFailure
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Executes [Request]s using a [RequestManager].
 *
 * @param requestManager The [RequestManager] to use for requests.
 */
class HttpClient(
    private val requestManager: RequestManager
) {
    /**
     * runWithSpan uses this tracer to open one span per executed request.
     */
    private val tracer: Tracer = TelemetryFeature.getTracer(instrumentationScopeName = "http-client")

    /**
     * Indicates whether the [HttpClient] has been stopped.
     */
    private val stopped = AtomicBoolean(false)

    /**
     * To be notified of errors occurring on the [HttpClient], register a lambda or method
     * which takes a [ConnectorError] as a parameter.
     */
    val errorObservers = Observers<(ConnectorError) -> Unit>()

    /**
     * A [Flow] which emits all [ConnectorError]s produced by this
     * [HttpClient]. Collect from this if you intend on handling errors
     * in coroutine world.
     */
    val errorFlow: Flow<ConnectorError>

    /**
     * The channel which emits errors to [errorFlow].
     */
    private val errorChannel = Channel<ConnectorError>(Channel.UNLIMITED)

    /**
     * Keeps what is needed to finish a request whose runnable failed. It is an inner class so that
     * failWith can call the owning client's completeWithError.
     */
    private inner class PerformedRequest<ResultType, ErrorType, C : ConnectorError> (
        val request: Request<*, *, *>,
        val completionHandler: CompletionHandler?,
        val resultHandler: (Result<*, *>) -> Unit,
    ) {
        // Reports the throwable as an Execution error and posts the result to the completion
        // handler instead of invoking it directly, because the failing runnable's thread is not a
        // place to call the handler from.
        fun failWith(throwable: Throwable) {
            completeWithError(
                error = throwable,
                httpError = HttpError.Execution(context = request.errorContext.withThrowable(throwable = throwable)),
                httpRequest = null,
                httpResponse = null,
                request = request,
                completionHandler = completionHandler,
                invokeInsteadOfPost = false,
                resultHandler = resultHandler
            )
        }
    }

    // A map of pending requests keyed by the runnable that executes them.
    private class RunnableFailedObserver : WorkerHandler.RunnableFailedObserver {
        /**
         * Entries are added by execute before posting. They are removed by onFailure or by
         * cancelPending once the request completes, whether it succeeds or fails.
         */
        val pending = ConcurrentHashMap<Runnable, PerformedRequest<*, *, *>>()

        /**
         * remove returns null when the request already completed or was never tracked, so a
         * runnable can fail its request at most once.
         */
        override fun onFailure(runnable: Runnable, throwable: Throwable) {
            pending.remove(runnable)?.failWith(throwable = throwable)
        }
    }

    /**
     * Registered with WorkerHandler in init and unregistered in stop.
     */
    private val runnableFailedObserver = RunnableFailedObserver()

    /**
     * The known [ContentType]s of the [HttpClient]. Add to this set as required.
     */
    var contentTypes = setOf(
        ContentType.applicationOctetStream,
        ContentType.applicationPdf,
        ContentType.imagePng,
        ContentType.imageGif,
        ContentType.imageJpeg
    )

    /**
     * Guards only the copy taken in snapshotContentTypes.
     */
    private val lock = ReentrantLock()

    /**
     * errorChannel has unlimited capacity, so errors sent before anyone collects errorFlow are
     * kept until collected. receiveAsFlow shares elements across collectors, so with several
     * collectors each error reaches only one of them.
     */
    init {
        errorFlow = errorChannel.receiveAsFlow()
        WorkerHandler.addObserver(observer = runnableFailedObserver)
    }

    /**
     * Compares by identity, so every pending entry holding this exact Request instance is dropped,
     * while an equal but distinct Request is not.
     */
    private fun cancelPending(request: Request<*, *, *>) {
        runnableFailedObserver.pending.values.removeAll { it.request === request }
    }

    /**
     * Stops the [HttpClient].
     */
    fun stop() {
        // Set first, so an execute call racing with stop sees the flag before the request manager
        // is shut down.
        stopped.set(true)
        // Observers are removed, but errorFlow stays open and still gets errors from requests that
        // finish after stop.
        errorObservers.clearObservers()
        requestManager.shutdown()

        // After this, runnables that fail no longer complete their requests through failWith.
        WorkerHandler.removeObserver(observer = runnableFailedObserver)
    }

    /**
     * Starts the [HttpClient].
     */
    fun start() {
        // Starts only the request manager and leaves the stopped flag unchanged.
        requestManager.start()
    }

    /**
     * The single failure exit for every request. It picks the most specific ConnectorError it can
     * get from error, otherwise builds one from httpError. It then drops pending entries, notifies
     * the error observers, and delivers a Failure, either invoked directly (invokeInsteadOfPost)
     * or posted via completionHandler.
     */
    internal fun completeWithError(
        error: Any?,
        httpError: HttpError,
        httpRequest: HttpRequest?,
        httpResponse: HttpResponse?,
        request: Request<*, *, *>,
        completionHandler: CompletionHandler?,
        invokeInsteadOfPost: Boolean,
        resultHandler: (Result<*, *>) -> Unit
    ) {
        // A branch that yields null, whether from a failed cast or an unsupported error type,
        // falls through to the run block, which wraps httpError instead.
        val connectorError: ConnectorError = when (error) {
            is ConnectorErrorOccurredException -> {
                // Class.cast throws ClassCastException when the carried error is not an instance
                // of the request's payloadClass, and the catch turns that into the fallback.
                try {
                    (error.connectorError as? ContextualizedError)?.also {
                        // Only this branch merges the request's own error context into the error.
                        // Plain ConnectorErrors in the next branch receive just the HTTP request
                        // and response context.
                        it.withContext(request.errorContext)

                        // Each of the HTTP request and response is attached only when present.
                        // They are null, for example, for authorization or serialization failures.
                        httpRequest?.also(it.context::withRequestContext)
                        httpResponse?.also(it.context::withResponseContext)
                    }

                    request.payloadClass.cast(error.connectorError) as ConnectorError?
                } catch (_: ClassCastException) {
                    null
                }
            }
            is ConnectorError -> {
                // This is how a mapped error payload from an unexpected status reaches the caller,
                // provided it matches payloadClass.
                try {
                    (error as? ContextualizedError)?.also {
                        httpRequest?.also(it.context::withRequestContext)
                        httpResponse?.also(it.context::withResponseContext)
                    }

                    request.payloadClass.cast(error) as ConnectorError?
                } catch (_: ClassCastException) {
                    null
                }
            }
            is HttpClientException -> { error.httpError?.withContext(context = request.errorContext)?.also {
                // Runs only when the exception carries an httpError. Otherwise the whole branch
                // yields null and the fallback uses the httpError parameter.
                httpRequest?.also(it.context::withRequestContext)
                httpResponse?.also(it.context::withResponseContext)
            }?.let { request.toConnectorError(httpError = it as HttpError) }
            }
            else -> null
        } ?: run {
            // Fallback: the supplied httpError gets the available HTTP context and is converted by
            // the request itself.
            httpRequest?.also(httpError.context::withRequestContext)
            httpResponse?.also(httpError.context::withResponseContext)

            request.toConnectorError(httpError = httpError)
        }

        // Runs before delivery, so the runnable's pending entry cannot trigger a second completion
        // afterwards.
        cancelPending(request = request)

        // Observers and errorFlow get every failure, including the ones a resultHandler also
        // receives.
        emitError(connectorError = connectorError)

        // The caller sets this to true when it already runs on the handler's thread, so the result
        // is not posted a second time.
        if (invokeInsteadOfPost) {
            resultHandler(Failure<Any?, ConnectorError>(error = connectorError))
        } else {
            // The Failure is built before posting, so the posted lambda only captures the finished
            // result.
            val result = Failure<Any?, ConnectorError>(error = connectorError)
            postOnFunction(completionHandler) { resultHandler(result) }
        }
    }

    /**
     * Works on a copy, so iterating in logResponse does not depend on later reassignments of
     * contentTypes.
     */
    private fun snapshotContentTypes(): Set<ContentType> {
        return lock.withLock {
            contentTypes.toSet()
        }
    }

    /**
     * Read once per execute call. A stop that comes later does not affect a request that has
     * already been posted.
     */
    private fun isStopped() = stopped.get()

    /**
     * The message is built inside the lambda passed to the logger. The request's sensitivity flag
     * lets the logger treat the message as sensitive.
     */
    private fun logRequest(
        httpRequest: HttpRequest,
        uniqueRequestIdentifier: String
    ) {
        L.logDebug(
            moduleName = moduleName,
            containsSensitiveInformation = httpRequest.containsSensitiveContent,
        ) {
            describeRequest(uniqueRequestIdentifier, httpRequest)
        }
    }

    private fun logResponse(
        httpRequest: HttpRequest,
        uniqueRequestIdentifier: String,
        response: HttpResponse,
        responseData: ByteArray?
    ) {
        // A missing contentTypeAndCharset or a missing first element becomes "", which counts as
        // having no content type. Such a response is therefore never marked unknown.
        val contentType = (response.contentTypeAndCharset?.first
            ?: "").lowercase(locale = Locale.ROOT)

        val hasContentType = contentType.isNotEmpty()
        // Matching is case-insensitive because both sides are lowercased with Locale.ROOT.
        val isKnownContentType = snapshotContentTypes().any {
            it.rawValue.lowercase(locale = Locale.ROOT) == contentType
        }

        // True only when the response names a content type that is not in contentTypes. This flag
        // is passed to describe to choose how the body is shown.
        val hasUnknownContentType = hasContentType && !isKnownContentType

        L.logDebug(
            moduleName = moduleName,
            containsSensitiveInformation = httpRequest.containsSensitiveContent,
        ) {
            describeResponse(uniqueRequestIdentifier, httpRequest, response, responseData, hasUnknownContentType)
        }
    }

    /**
     * Logs through debugFailure so the failure itself is included next to the request's method and
     * URL.
     */
    private fun logFailure(
        httpRequest: HttpRequest,
        uniqueRequestIdentifier: String,
        failure: Failure<*, *>
    ) {
        L.debugFailure(
            moduleName = moduleName,
            failure = failure,
            containsSensitiveInformation = httpRequest.containsSensitiveContent,
        ) {
            describeFailure(httpRequest, uniqueRequestIdentifier)
        }
    }

    /**
     * Observers are called synchronously on the completing thread, before the channel send.
     */
    private fun emitError(connectorError: ConnectorError) {
        errorObservers.notifyEachObserver {
            it.invoke(connectorError)
        }

        // With an unlimited buffer, trySend does not drop an error for lack of space.
        errorChannel.trySend(connectorError)
    }

    /**
     * Builds, sends and evaluates one request that already has its authorization. spanContext is
     * turned into a traceparent header. Exceptions thrown before or during the sendRequest call
     * are caught below, while response problems go through the callback.
     */
    internal fun performAuthorizedRequest(
        request: Request<*, *, *>,
        authorization: Authorization,
        spanContext: SpanContext? = null,
        completionHandler: CompletionHandler?,
        invokeInsteadOfPost: Boolean,
        resultHandler: (Result<*, *>) -> Unit
    ) {
        try {
            // withTraceparent receives null when the caller passes no span context, which happens
            // for requests without authorization.
            val httpRequest = request.buildRequest(authorization = authorization)
                .withTraceparent(spanContext = spanContext)

            logRequest(
                httpRequest = httpRequest,
                uniqueRequestIdentifier = request.requestIdentifier
            )

            // The callback gets a Result. A Success only means a response arrived, so format,
            // source and status are still checked below.
            requestManager.sendRequest(httpRequest = httpRequest) {
                when (it) {
                    is Success -> {
                        // validateResponseFormat runs first, and checkResponseSource runs only if
                        // it reports nothing. The first HttpError found ends the request without
                        // the response attached.
                        val response = it.result
                        (validateResponseFormat(request = httpRequest, response = response)
                            ?: checkResponseSource(response = response))?.also { httpError: HttpError ->
                                logFailure(
                                    httpRequest = httpRequest,
                                    uniqueRequestIdentifier = request.requestIdentifier,
                                    failure = Failure<Any?, HttpError>(error = httpError)
                                )

                                completeWithError(
                                    error = null,
                                    httpError = httpError.withContext(context = request.errorContext) as HttpError,
                                    httpRequest = httpRequest,
                                    httpResponse = null,
                                    request = request,
                                    completionHandler = completionHandler,
                                    invokeInsteadOfPost = invokeInsteadOfPost,
                                    resultHandler = resultHandler
                                )
                            } ?: run {

                            // Logged only after the response passed both checks.
                            logResponse(
                                httpRequest = httpRequest,
                                uniqueRequestIdentifier = request.requestIdentifier,
                                response = response,
                                responseData = response.data
                            )

                            // A status outside expectedStatusCodes goes to the error-payload path
                            // below, even for a 2xx code.
                            if (request.isExpectedStatus(response.status)) {
                                try {
                                    // Any parse exception becomes a ResponseDeserialization error
                                    // that carries the throwable.
                                    val payload = request.parseResponse(response)
                                    // Dropped only after a successful parse, so a failed parse
                                    // still completes through completeWithError.
                                    cancelPending(request = request)

                                    if (invokeInsteadOfPost) {
                                        resultHandler(Success<Any?, ConnectorError>(payload))
                                    } else {
                                        val result = Success<Any?, ConnectorError>(payload)
                                        postOnFunction(completionHandler) {
                                            resultHandler(result)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // The HttpError is only the fallback. If e is itself a
                                    // ConnectorError or an HttpClientException, completeWithError
                                    // prefers it.
                                    val httpError = HttpError.ResponseDeserialization(context = request.errorContext.withThrowable(throwable = e))
                                    completeWithError(
                                        error = e,
                                        httpError = httpError,
                                        httpRequest = httpRequest,
                                        httpResponse = response,
                                        request = request,
                                        completionHandler = completionHandler,
                                        invokeInsteadOfPost = invokeInsteadOfPost,
                                        resultHandler = resultHandler
                                    )
                                }
                            } else {
                                // A mapped error payload or any exception from parsing or mapping
                                // becomes the error candidate. completeWithError keeps it only if
                                // it is a ConnectorError or HttpClientException matching the
                                // request, and otherwise uses UnrecognizedResponse.
                                val error = try {
                                    @Suppress("UNCHECKED_CAST")
                                    (request as Request<*, Any?, *>).let { it.mapErrorPayload(it.parsePayload(response)) }
                                } catch (e: Exception) {
                                    e
                                }

                                // Example: status 404 with expected codes 200 and 201 gives the
                                // reason "Invalid status code (received: 404, expected:
                                // [200,201]".
                                val httpError = HttpError.UnrecognizedResponse(
                                    httpResponse = response,
                                    context = request.errorContext.withReason(reason = "Invalid status code (received: ${response.status}, expected: [${request.expectedStatuses.joinToString(",")}]")
                                )

                                completeWithError(
                                    error = error,
                                    httpError = httpError,
                                    httpRequest = httpRequest,
                                    httpResponse = response,
                                    request = request,
                                    completionHandler = completionHandler,
                                    invokeInsteadOfPost = invokeInsteadOfPost,
                                    resultHandler = resultHandler
                                )
                            }
                        }
                    }
                    is Failure -> {
                        // Transport-level failures from the request manager are logged with the
                        // original failure.
                        logFailure(
                            httpRequest = httpRequest,
                            uniqueRequestIdentifier = request.requestIdentifier,
                            failure = it
                        )

                        // Requires the request manager's failure error to be a ContextualizedError
                        // whose withContext result is an HttpError. Otherwise the casts throw
                        // ClassCastException.
                        completeWithError(
                            error = null,
                            httpError = (it.error as ContextualizedError).withContext(request.errorContext) as HttpError,
                            httpRequest = httpRequest,
                            httpResponse = null,
                            request = request,
                            completionHandler = completionHandler,
                            invokeInsteadOfPost = invokeInsteadOfPost,
                            resultHandler = resultHandler
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // An authorization problem found while building the request passes on its own
            // HttpError unchanged. Any other exception here counts as a RequestSerialization
            // failure.
            if(e is UnexpectedAuthorizationException){
                completeWithError(
                    error = null,
                    httpError = e.httpError,
                    httpRequest = null,
                    httpResponse = null,
                    request = request,
                    completionHandler = completionHandler,
                    invokeInsteadOfPost = invokeInsteadOfPost,
                    resultHandler = resultHandler
                )
            } else {
                val httpError = HttpError.RequestSerialization(context = request.errorContext.withThrowable(throwable = e))
                completeWithError(
                    error = e,
                    httpError = httpError,
                    httpRequest = null,
                    httpResponse = null,
                    request = request,
                    completionHandler = completionHandler,
                    invokeInsteadOfPost = invokeInsteadOfPost,
                    resultHandler = resultHandler
                )
            }
        }
    }

    /**
     * Executes a [Request] on the given [CompletionHandler].
     *
     * @param request The request to execute.
     * @param completionHandler The [CompletionHandler] to process a request after authorization
     * is completed.
     * @param resultHandler The lambda to be executed when the request completes. This lambda always
     * returns on the [completionHandler].
     */
    fun execute(
        request: Request<*, *, *>,
        completionHandler: CompletionHandler? = WorkerHandler,
        resultHandler: (Result<*, *>) -> Unit,
    ) {
        // Read on the caller's thread, because the runnable runs on a worker thread where a
        // different span would be current.
        val span = Span.current()

        // This lambda is also the key in the pending map, so the same instance must be both stored
        // and posted.
        val r = Runnable {
            runWithSpan(
                client = this,
                request = request,
                span = span,
                handler = completionHandler,
                function = resultHandler,
            )
        }

        // When stopped, nothing is posted and the request fails right away with an Execution
        // error.
        if (!isStopped()) {
            // Stored before posting, so a runnable that fails immediately still finds its entry in
            // onFailure.
            runnableFailedObserver.pending[r] = PerformedRequest<Any?, Any?, ConnectorError>(
                request = request,
                completionHandler = completionHandler,
                resultHandler = resultHandler
            )

            WorkerHandler.post(runnable = r)
        } else {
            // Uses invokeInsteadOfPost = false, so the failure is posted to completionHandler as
            // any other result would be.
            val httpError = HttpError.Execution(context = request.errorContext.withReason(reason = "Client has been stopped."))
            completeWithError(
                error = null,
                httpError = httpError,
                httpRequest = null,
                httpResponse = null,
                request = request,
                completionHandler = completionHandler,
                invokeInsteadOfPost = false,
                resultHandler = resultHandler
            )
        }
    }

    companion object {
        /**
         * Opens a child span of the caller's span named "HttpClient::" plus the request's unique
         * identifier, and runs authorization and execution inside it.
         */
        private fun runWithSpan(
            client: HttpClient,
            request: Request<*, *, *>,
            span: Span,
            handler: CompletionHandler?,
            function: (Result<*, *>) -> Unit,
        ) {
            // Sets the caller's span explicitly as parent, because the current span on this worker
            // thread is not the caller's span.
            val spans = RelatedSpans.build { attachParentSpan(span, this) }

            client.tracer.withSpan(
                spanName = "HttpClient::${request.requestIdentifier}",
                relatedSpans = spans,
            ) {
                // The new span `it` is handed on. Its context is what ends up in the traceparent
                // header on the authorized path.
                authorizeAndPerform(request, client, handler, function, it)
            }
        }

        private fun attachParentSpan(span: Span, builder: RelatedSpansBuilder) {
            builder.parentSpan = ParentSpanSpec.Explicit(span = span)
        }

        /**
         * Requests that are not Authorized skip the provider and are sent with Authorization.None.
         * In every path, invokeInsteadOfPost is true only when the handler is WorkerHandler, the
         * same handler execute posted this runnable to.
         */
        private fun authorizeAndPerform(
            request: Request<*, *, *>,
            client: HttpClient,
            handler: CompletionHandler?,
            function: (Result<*, *>) -> Unit,
            span: Span,
        ) {
            // Read before authorize so the callback, which may run later, still uses this
            // request's span context.
            val context = span.spanContext

            (request as? Authorized)?.also { authorized ->
                try {
                    // The provider reports through the callback. The catch below only covers
                    // exceptions thrown synchronously by authorize.
                    authorized.authorizationProvider.provideAuthorization { result ->
                        onAuthorizationResult(
                            client = client,
                            request = request,
                            context = context,
                            handler = handler,
                            function = function,
                            result = result,
                        )
                    }
                } catch (e: Exception) {
                    // A throwing provider becomes an Authorization error that carries the
                    // throwable.
                    client.completeWithError(
                        error = e,
                        httpError = HttpError.Authorization(context = request.errorContext.withThrowable(throwable = e)),
                        httpRequest = null,
                        httpResponse = null,
                        request = request,
                        completionHandler = handler,
                        invokeInsteadOfPost = handler == WorkerHandler,
                        resultHandler = function
                    )
                }
            } ?: run {
                client.performAuthorizedRequest(
                    request = request,
                    authorization = Authorization.None,
                    completionHandler = handler,
                    invokeInsteadOfPost = handler == WorkerHandler,
                    resultHandler = function
                )
            }
        }

        /**
         * Either sends the request with the provided authorization or completes with an
         * Authorization error built from the provider's error.
         */
        private fun onAuthorizationResult(
            client: HttpClient,
            request: Request<*, *, *>,
            context: SpanContext?,
            handler: CompletionHandler?,
            function: (Result<*, *>) -> Unit,
            result: AuthorizationProviderResult
        ) {
            when (result) {
                is AuthorizationProviderResult.Authorized -> client.performAuthorizedRequest(
                    request = request,
                    authorization = result.authorization,
                    spanContext = context,
                    completionHandler = handler,
                    invokeInsteadOfPost = handler == WorkerHandler,
                    resultHandler = function
                )
                is AuthorizationProviderResult.Error -> {
                    // The provider's error is recorded in the context and also passed as the error
                    // candidate. completeWithError therefore prefers it when it is a
                    // ConnectorError matching the request.
                    val httpError = HttpError.Authorization(context = request.errorContext.withError(error = result.error))

                    client.completeWithError(
                        error = result.error,
                        httpError = httpError,
                        httpRequest = null,
                        httpResponse = null,
                        request = request,
                        completionHandler = handler,
                        invokeInsteadOfPost = handler == WorkerHandler,
                        resultHandler = function
                    )
                }
            }
        }

        /**
         * Gives a header line "Request for <id> with UUID <uuid>" followed on the next line by the
         * request as a curl command.
         */
        private fun describeRequest(
            uniqueRequestIdentifier: String,
            httpRequest: HttpRequest,
        ): String = buildString {
            append("Request for ")
            append(uniqueRequestIdentifier)
            append(" with UUID ")
            append(httpRequest.uuid)
            append(System.lineSeparator())

            append(toCurlCommand(httpRequest))
        }

        /**
         * The body description is built first by response.describe, which gets the
         * unknown-content-type flag and the request method.
         */
        private fun describeResponse(
            uniqueRequestIdentifier: String,
            httpRequest: HttpRequest,
            response: HttpResponse,
            responseData: ByteArray?,
            hasUnknownContentType: Boolean,
        ): String {
            val responseLog = describeResponse(response, responseData, hasUnknownContentType, httpRequest.method)

            return buildString {
                append("Response for ")
                append(uniqueRequestIdentifier)
                append(" with UUID ")
                append(httpRequest.uuid)
                append(System.lineSeparator())

                append(responseLog)
            }
        }

        /**
         * Names only the method and URL, not the body, since the failure itself is logged next to
         * this text by debugFailure.
         */
        private fun describeFailure(
            httpRequest: HttpRequest,
            uniqueRequestIdentifier: String,
        ): String = buildString {
            append("Response for ")
            append(uniqueRequestIdentifier)
            append(" with UUID ")
            append(httpRequest.uuid)
            append(System.lineSeparator())
            append(httpRequest.method.rawValue)
            append(" ")
            append(httpRequest.url)
        }
    }
}
