/*
 * The callback of an alert operation that returns nothing: null on success, else the error.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.exceptions.MBBError

typealias CompleteWithError = (MBBError?) -> Unit
