/*
 * Takes a persistable snapshot of the client's state and passes it to the suspending listener.
 */
package technology.cariad.cat.audials

/**
 * Extracts the [Audials.PersistableData] from the [client] and passes it to the [listener].
 */
internal suspend fun notifyDataChanged(
    client: Audials.Client,
    listener: suspend (Audials.PersistableData) -> Unit
) {
    listener(client.toPersistableData())
}
