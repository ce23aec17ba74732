/*
 * Marks a type that exposes an AuthorizationProvider as a property.
 */
package technology.cariad.cat.httpclient

interface Authorized {
    val authorizationProvider: AuthorizationProvider
}
