/*
 * Base for requests that start a remote action and return it together with the remaining action
 * count. Subclasses supply only parseAction, because parseResponse is final and always pairs its
 * result with the rate limit header value.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.mbb.rolesandrights.OperationList

/**
 * Parses an action together with the remaining action count from the rate limit headers of the response
 */
abstract class PendingActionRequest<Action>(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<PendingActionRequest.ActionResult<Action>>(
    mbbConnector,
    operationList
) {

    data class ActionResult<Action>(
        val action: Action,
        val remainingActionCount: Int?
    )

    abstract fun parseAction(httpResponse: HttpResponse): Action

    /**
     * The count is null when neither header holds an integer. For example, "abc" in both gives
     * null, and "abc" lowercase with "4" uppercase gives 4.
     */
    final override fun parseResponse(httpResponse: HttpResponse): ActionResult<Action> = ActionResult(
        parseAction(httpResponse), httpResponse.xRateLimitRemaining
    )

    // The lowercase header is read first, the uppercase one serves as fallback.
    val HttpResponse.xRateLimitRemaining: Int?
        get() = headers[lowerRateLimitHeader]?.toIntOrNull()
            ?: headers[rateLimitHeader]?.toIntOrNull()
}
