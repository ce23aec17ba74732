/*
 * Declares an empty internal sealed base class whose type parameter is non-null.
 */
package technology.cariad.cat.connectedvehicle.common

sealed class TimeTriple<T : Any>
