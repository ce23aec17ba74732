/*
 * Stateless singleton, so every reference is the same instance.
 */
package technology.cariad.cat.httpclient.defaults

object EmptyResult
