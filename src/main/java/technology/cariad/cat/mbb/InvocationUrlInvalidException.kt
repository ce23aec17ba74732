/*
 * Thrown while building a request whose invocation URL lacks a scheme, an authority or a path.
 */
package technology.cariad.cat.mbb

class InvocationUrlInvalidException : Exception()
