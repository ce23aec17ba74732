/*
 * The outcome of one transport-level request: the value, or the HttpError that ended it.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.utility.result.Result

typealias HttpResult<T> = Result<T, HttpError>
