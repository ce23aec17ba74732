/*
 * The callback of a push token registration or deregistration: null on success, else the error.
 */
package technology.cariad.cat.mbb.push

import technology.cariad.cat.mbb.exceptions.MBBError

typealias Completion = (MBBError?) -> Unit
