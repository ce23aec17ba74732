/*
 * A value that is loaded on request and then kept: its loading state as a bindable, the last
 * loaded value and when it was loaded. Callbacks receive the outcome of the load they asked for.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.ValueBindable
import java.time.OffsetDateTime
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result as SdkResult

typealias ResultCallback<Result, ErrorType> = (SdkResult<Result, ErrorType>) -> Unit

typealias LoadingHandler<Result, ErrorType> = (ResultCallback<Result, ErrorType>) -> Unit

interface LoadableWithResult<Result, ErrorType : SDKError> {
    enum class LoadingState { NOT_YET_LOADED, LOADING, LOADED, ERROR }

    val value: Result?

    fun getLastUpdated(): OffsetDateTime?

    fun getDescription(): String

    fun requestLoad(requestCallback: ResultCallback<Result, ErrorType>? = null)

    fun loadIfNeeded(callback: ResultCallback<Result, ErrorType>? = null)

    fun getValueBindable(): ValueBindable<LoadingState>
}
