/*
 * Sealed success branch of NavResult; it adds no fields and only narrows which results count as
 * success.
 */
package uk.co.obtenix.mybentley.navigation.manager

sealed class NavSuccess<Type>(manager: POIManager<*>, addValue: Any?) : NavResult<Type>(
    manager,
    addValue
)
