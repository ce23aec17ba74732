/*
 * Thrown while building a request when the operation list gives no invocation URL for the
 * service or operation.
 */
package technology.cariad.cat.mbb

class InvocationUrlMissingException : Exception()
