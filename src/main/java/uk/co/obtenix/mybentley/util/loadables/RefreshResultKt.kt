/*
 * Converts an optional error or a Result into a RefreshResult: no error or a Success becomes
 * Success, and otherwise Fail carries the error.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

fun SDKError?.errorToRefreshResult(): RefreshResult = if (this == null)  RefreshResult.Success() else RefreshResult.Fail(this)

/**
 * Requires a Failure's error to be an SDKError; otherwise the cast throws.
 */
fun Result<*, *>.resultToRefreshResult(): RefreshResult =
    when(this) {
        is Success<*, *> -> RefreshResult.Success()
        is Failure<*, *> -> RefreshResult.Fail(error as SDKError)
    }
