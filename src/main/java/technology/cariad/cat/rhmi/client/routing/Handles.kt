/*
 * Marks a public method of an app bundle as the handler of a resource path; a "%" path component
 * matches any one component.
 */
package technology.cariad.cat.rhmi.client.routing

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Handles(val value: String)
