/*
 * Merges message models from several providers into one list. Every provider from getProviders is
 * loaded concurrently on a background worker. Completion gets all results together, or an empty
 * list if any step throws.
 */
package uk.co.obtenix.mybentley.messages.domain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitCallback
import uk.co.obtenix.mybentley.common.data.WorkerHandler

interface CompoundVehicleMessageModelProvider: VehicleMessageModelProvider {
    override fun loadMessageModels(completion: (List<VehicleMessageModel>) -> Unit) {
        WorkerHandler.launch (Dispatchers.IO) {
            try {
                // All providers are started before any is awaited, so their loads overlap instead
                // of running one after another.
                val deferredList = getProviders().map { provider ->
                    async {
                        awaitCallback<List<VehicleMessageModel>?> {
                            provider.loadMessageModels(completion = it)
                        }
                    }
                }
                // Awaiting in list order keeps the merged models grouped in getProviders order.
                // For example, provider A's two models come before provider B's one.
                val results = deferredList.map { it.await() }
                val compoundlist = ArrayList<VehicleMessageModel>()
                // A null result counts as empty, so one provider returning null adds nothing and
                // does not fail the merge.
                results.forEach { compoundlist.addAll(it ?: emptyList()) }
                completion(compoundlist)
            } catch (e: Exception) {
                L.logError(e,
                    message = { "loadMessageModels(): Interrupted while waiting that all providers have refreshed." })
                completion(emptyList())
            }
        }
    }

    fun getProviders(): List<VehicleMessageModelProvider>
}
