/*
 * Acts as the completion callback of a pending-action request. Invoking it with the request result
 * sends successes to handleAction and failures to handleError. Both receive the service, the
 * caller's completion handler and the completion callback. On a success from an MBBService, it
 * first passes the reported remaining-action count to the vehicle.
 */
package technology.cariad.cat.mbb.pendingaction

import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

internal open class PendingActionResultHandler(
    private val service: PendingActionService<*>,
    private val localPendingActionRunningErrorCreator: () -> MBBError?,
    private val completionHandler: CompletionHandler?,
    private val completion: (MBBError?) -> Unit,
    private val onAction: (PendingAction<*, *>) -> Unit = {}

) : (Result<*, MBBError>) -> Unit {

    private fun handleResult(result: Result<*, MBBError>) {
        when (result) {
            is Success -> {
                val actionResult = result.result as PendingActionRequest.ActionResult<*>
                // The count is forwarded only when the service is an MBBService and the result
                // carries a count.
                if (service is MBBService) actionResult.remainingActionCount?.let {
                    service.vehicle.remainingActionsCount.count = it
                }
                onAction(actionResult.action as PendingAction<*, *>)
                // localPendingActionRunningErrorCreator is passed on as the factory itself and is
                // not invoked here.
                service.handleAction(
                    action = actionResult.action,
                    localPendingActionRunningErrorCreator = localPendingActionRunningErrorCreator,
                    completionHandler,
                    completion
                )
            }

            is Failure -> service.handleError(
                error = result.error,
                completionHandler,
                completion
            )
        }
    }

    /**
     * Implementing the function type lets an instance be passed wherever a plain result callback
     * is expected.
     */
    override fun invoke(result: Result<*, MBBError>) {
        handleResult(result)
    }
}
