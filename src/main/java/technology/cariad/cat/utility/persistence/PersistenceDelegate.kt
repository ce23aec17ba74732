/*
 * Deprecated callback type: implementations are invoked with a Data value and return nothing.
 */
package technology.cariad.cat.utility.persistence

@Deprecated("")
interface PersistenceDelegate<Data> : (Data) -> Unit
