/*
 * Sealed base for navigation results, holding the manager that produced the result and the value
 * the request was about.
 */
package uk.co.obtenix.mybentley.navigation.manager

sealed class NavResult<BaseType>(
    val manager: POIManager<*>,
    val value: Any?
)
