/*
 * The security token the backend hands out once a secure PIN has been authorized for an
 * operation; the operation's request sends it along.
 */
package technology.cariad.cat.mbb

typealias SecurePin = String
