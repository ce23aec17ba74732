/*
 * Runs a request through the client and returns its outcome as a Result instead of throwing.
 * Context is collected in stages: first the request attributes after the builder block runs, then
 * the response details once a response arrives. Any failure therefore carries whatever was known
 * when it happened, wrapped in a CatKtorException.
 */
package technology.cariad.cat.ktor.request

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.mergeFrom
import technology.cariad.cat.utility.error.withThrowable

suspend fun <ResultType : Any?> HttpClient.sendCatRequest(
    resultTypeInfo: TypeInfo,
    block: HttpRequestBuilder.() -> Unit,
    responseParser: suspend (HttpResponse) -> ResultType
): Result<ResultType> {
    var context = ContextualizedErrorContext()

    try {
        val builder = HttpRequestBuilder()
        builder.apply(block)
        context.mergeFrom(attributesErrorContext(builder.attributes))

        val response: HttpResponse = HttpStatement(builder, this).execute()
        context.mergeFrom(responseErrorContext(response))

        // A 204 answer yields null without calling responseParser, but only when the expected
        // result type is nullable. Otherwise the parser handles the empty body.
        if (response.status == HttpStatusCode.NoContent && resultTypeInfo.kotlinType?.isMarkedNullable == true) {
            return Result.success(null as ResultType)
        }

        return Result.success(responseParser(response))
    } catch (throwable: Throwable) {
        when (throwable) {
            is ResponseException -> {
                // A ResponseException holds the failing response, so its URL, headers and status
                // join the context even though execute or validation threw.
                context.mergeFrom(
                    responseErrorContext(throwable.response)
                )
            }
        }

        // Use `ensureActive()` to raise a `CancellationException` when needed.
        currentCoroutineContext().ensureActive()

        return Result.failure(
            CatKtorException(
                context = context.withThrowable(throwable),
                message = throwable.message,
                cause = throwable
            )
        )
    }
}
