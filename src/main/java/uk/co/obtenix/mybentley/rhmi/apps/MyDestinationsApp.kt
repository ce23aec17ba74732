/*
 * Feeds the user's saved destinations to an RHMI My Destinations app. DestinationProvider keeps an
 * in-memory list, which it fills on construction from MyDestinationManager and then keeps in step
 * by collecting the manager's action flow. Every change emits the provider on a shared flow, so
 * the library side can re-read destinations. Each read of bundle creates a fresh provider and wraps
 * it in the library MyDestinationsApp, overriding how a destination is turned into spoken text. All
 * loading and event work runs on WorkerHandler, the loads one at a time on IO.
 */
package uk.co.obtenix.mybentley.rhmi.apps

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.mydestinations.MyDestination
import technology.cariad.cat.rhmi.mydestinations.MyDestinationsProvider
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.navigation.mydestinations.data.MyDestinationManager
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination

class MyDestinationsApp(val destinationManager: MyDestinationManager?) : RHMIApp()
{
    companion object
    {
        // A load blocks its thread until PoiSync answers, and each request's authorization needs a
        // Default thread: the loads of all lists run one at a time on IO, so they hold none of those.
        private val loads = Dispatchers.IO.limitedParallelism(1)
    }

    class DestinationProvider (val manager : MyDestinationManager?) : MyDestinationsProvider
    {
        // With a replay of 1, a collector that subscribes after a change still gets the latest
        // provider at once.
        private val changeEvents = MutableSharedFlow<DestinationProvider>(1)

        override val changes = changeEvents.asSharedFlow()

        // Filled by addDestination and loadDestinations, which both skip destinations that fail
        // isResolved().
        override val destinations = mutableListOf<MyDestination>()

        // Looks in the cached list first. If the id is not there, it asks the manager and returns
        // that result only when isResolved() is true, so a null manager, an unknown id or an
        // unresolved model all give null.
        override fun getDestination(id: String): MyDestination?
        {
            val result = destinations.firstOrNull { it.id == id }

            if (result != null)
            {
                return result
            }

            val model = manager?.getDestinationById(id)
            val isValid = model?.isResolved

            if (isValid == true)
            {
                return model
            }

            return null
        }

        fun notifyProviderChanged()
        {
            WorkerHandler.launch {
                changeEvents.emit(this@DestinationProvider)
            }
        }

        @Synchronized
        fun removeDestination(destination: Destination)
        {
            // A match needs the id, latitude and longitude all to be equal, so a cached copy whose
            // coordinates differ from the deleted one stays in the list.
            destinations.removeAll { it.id == destination.id && it.latitude == destination.latitude && it.longitude == destination.longitude }

            notifyProviderChanged()
        }

        @Synchronized
        fun addDestination(destination: Destination)
        {
            // Unresolved destinations, and those whose place a load already listed, are dropped
            // without a change event.
            if (destination.isResolved && destinations.none { it.isPlaceOf(destination) })
            {
                destinations.add(destination)

                notifyProviderChanged()
            }
        }

        // A place sent to the car is a synced location of its own beside the favourite saved for it,
        // with another id: the same place has the same title and position.
        private fun MyDestination.isPlaceOf(other: MyDestination) = place == other.place

        private val MyDestination.place get() = Triple(title, latitude, longitude)

        @Synchronized
        fun clearDestinations()
        {
            destinations.clear()

            notifyProviderChanged()
        }

        fun loadDestinations()
        {
            // With no manager there is nothing to load, and no event is emitted.
            val destinations = manager ?: return

            WorkerHandler.launch(loads) {
                // If getDestinations(false) returns an empty list, getDestinations(true) is used
                // instead. Its resolved items, and then the resolved favourites of other places,
                // replace what the list held, in one step with the inserts, so a second load (the
                // first one and a replayed DestinationsLoaded), an insert it already read, a place
                // sent to the car twice or a favourite sent to the car lists no place twice.
                synchronized(this@DestinationProvider) {
                    val favourites = destinations.getDestinations(false).ifEmpty { destinations.getDestinations(true) }
                    val favouriteDestinations = favourites.filter { it.isResolved }.distinctBy { it.place }

                    this@DestinationProvider.destinations.clear()
                    this@DestinationProvider.destinations.addAll(favouriteDestinations)

                    val items = destinations.getFavorites().filter { item -> item.isResolved && favouriteDestinations.none { it.isPlaceOf(item) } }.distinctBy { it.place }

                    this@DestinationProvider.destinations.addAll(items)
                }

                notifyProviderChanged()
            }
        }

        // Starts collecting the manager's actions before the first load. A DestinationsLoaded
        // action, or a deletion, triggers another load, which replaces the list.
        init
        {
            WorkerHandler.launch {
                val flow = manager?.actions ?: return@launch

                flow.collect { update ->
                    when (update)
                    {
                        is MyDestinationManager.DestinationManagerAction.DestinationInserted ->
                        {
                            addDestination(update.destination)
                        }

                        is MyDestinationManager.DestinationManagerAction.DestinationDeleted ->
                        {
                            removeDestination(update.destination)
                            // The place can still stand under another id (a favourite sent to the
                            // car), which the list, built again, lists as a new list does.
                            loadDestinations()
                        }

                        is MyDestinationManager.DestinationManagerAction.DestinationsLoaded ->
                        {
                            loadDestinations()
                        }

                        is MyDestinationManager.DestinationManagerAction.DestinationsCleared ->
                        {
                            clearDestinations()
                        }
                    }
                }
            }

            loadDestinations()
        }
    }

    fun getAssetUri(): Uri
    {
        return Uri.parse("assets://MyDestinationsBentley.rhmiapp")
    }

    override val bundle: RhmiAppBundle
        get()
    {
        val applicationContext = applicationContext.applicationContext
        // A new provider, and so a new collector on the manager's actions, is made on every call.
        val provider = DestinationProvider(destinationManager)
        val assetUri = getAssetUri()

        val output = object : technology.cariad.cat.rhmi.mydestinations.MyDestinationsApp(applicationContext, assetUri, provider)
        {
            override fun getPreviewText(myDestination: MyDestination): String
            {
                val response = myDestination.isOpen
                var openingState: String? = null

                if (response == true)
                {
                    openingState = getAppInfoValue("MYD_OPENINGSTATE_TTS_open")
                }
                else if (response == false)
                {
                    openingState = getAppInfoValue("MYD_OPENINGSTATE_TTS_closed")
                }

                var detailText = myDestination.address

                if (detailText != null)
                {
                    detailText = getAppInfoValue("MYD_DETAIL_TTS_location") + ": " + detailText + "."
                }

                // With title T, location label L, detail D and opening text O, this gives "T. L:
                // D.. O.", and with no detail and no opening state it gives "T. .".
                return myDestination.title + ". " + (detailText ?: "") + "." + ((openingState?.takeIf { it.isNotBlank() }?.let { " $it." }) ?: "")
            }

            override fun getDetailText(myDestination: MyDestination): String
            {
                val response = myDestination.isOpen
                var openingState: String? = null

                if (response == true)
                {
                    openingState = getAppInfoValue("MYD_OPENINGSTATE_TTS_open")
                }
                else if (response == false)
                {
                    openingState = getAppInfoValue("MYD_OPENINGSTATE_TTS_closed")
                }

                var detailText = myDestination.address

                if (detailText != null)
                {
                    detailText = getAppInfoValue("MYD_DETAIL_TTS_location") + ": " + detailText + "."
                }

                // Builds the same text as getPreviewText.
                return myDestination.title + ". " + (detailText ?: "") + "." + ((openingState?.takeIf { it.isNotBlank() }?.let { " $it." }) ?: "")
            }
        }

        return output
    }
}
