/*
 * The callback of an alert request that returns a value: the value or the error.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Result

typealias ResultHandler<T> = (Result<T, MBBError>) -> Unit
