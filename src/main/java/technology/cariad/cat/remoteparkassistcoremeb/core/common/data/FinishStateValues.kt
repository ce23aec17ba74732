/*
 * Marker subtype of StateValues that adds no members of its own.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

interface FinishStateValues : StateValues
