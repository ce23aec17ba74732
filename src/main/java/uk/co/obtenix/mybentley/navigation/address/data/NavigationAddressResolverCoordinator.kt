/*
 * Turns calendar event locations, contact addresses and a supplied dealer list into geocoded
 * addresses and caches them in a Room database. initDao must run first, because until then the dao
 * is null and every insert or cleanup is skipped. Each resolve method raises its loading flag,
 * moves to a single-threaded dispatcher, decodes the strings through BackgroundAddressResolver,
 * stores one Address per decoded key and then clears the flag. deleteOldEntries trims the cache
 * separately.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.calendar.CalendarHelper
import technology.cariad.cat.contacts.ContactsHelper
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.navigation.address.data.model.Address
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Resolves contact, calendar and dealer addresses in the background
 * and stores them in the local address database.
 */
object NavigationAddressResolverCoordinator {

    /**
     * A parallelism of one makes the three resolve jobs run one after another, so their decoding
     * and database writes never overlap.
     */
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)

    /**
     * These are Compose state, so UI that reads a flag recomposes when a resolve job starts or
     * finishes.
     */
    var contactsLoading by mutableStateOf(false)
    var calendarLoading by mutableStateOf(false)
    var dealersLoading by mutableStateOf(false)

    private var database: AddressDatabase? = null
    private var dao: AddressDao? = null

    fun getDao(): AddressDao? = dao

    // Removes addresses older than 14 days; returns null when the dao is not initialised
    fun deleteOldEntries(): Unit? {
        val dao = dao ?: return null
        // With now at day 20, the cutoff is day 6, and rows last accessed before it are removed.
        val timeCreated = Instant.now().minus(14, ChronoUnit.DAYS)
        dao.deleteAddressesAccessedBefore(timeCreated)
        return Unit
    }

    /**
     * An existing database is reused, so repeated calls build it only once; createDatabase records
     * each new instance in database.
     */
    fun initDao(context: Context) {
        dao = (database ?: createDatabase(context)).getAddressDao()
    }

    private fun createDatabase(context: Context): AddressDatabase =
        Room.databaseBuilder(context.applicationContext, AddressDatabase::class.java, "Address.db")
            .build().also { this.database = it }

    suspend fun resolveCalendarEntries(context: Context, addressManager: AddressManager) {
        // The start time is taken before the dispatcher switch, so the logged duration includes
        // time spent waiting behind other queued resolve jobs.
        val t0 = System.currentTimeMillis()
        calendarLoading = true
        try { withContext(dispatcher) {
            val now: Instant = Instant.now()
            // The range runs from now to 365 days ahead, so only upcoming events are read.
            val nextYear: Instant = Instant.now().plus(365, ChronoUnit.DAYS)
            val range = now..nextYear
            val events = CalendarHelper.loadCalendarEvents(
                context,
                range,
                expandRecurringEvents = true,
                includeAllDayEvents = true
            )

            val entriesToResolve: MutableList<String> = mutableListOf()
            // Events without a location are skipped, while duplicate locations are kept and passed
            // on as they are.
            events.forEach {
                val value: String? = it.location
                value?.let { entriesToResolve.add(it) }
            }
            val resolved: Map<String, List<ResolvedAddress>> =
                BackgroundAddressResolver.decodeAddresses(entriesToResolve, addressManager)

            // Each decoded key maps to a list of candidates, and only the first candidate is
            // stored, stamped with the current time. With a null dao nothing is written, but the
            // flag below is still cleared.
            dao?.insertAddresses(resolved.map {
                Address(
                    it.key,
                    it.value.first(),
                    Instant.now()
                )
            })
            L.logVerbose { "calendar entries resolved in background, took ${System.currentTimeMillis() - t0}ms, got ${resolved.size} addresses" }
        } } finally {
            calendarLoading = false
        }
    }

    suspend fun resolveContacts(
        context: Context,
        addressManager: AddressManager
    ) {
        val t1 = System.currentTimeMillis()
        contactsLoading = true
        try { withContext(dispatcher) {
            val contacts = ContactsHelper.contacts(context, Int.MAX_VALUE)
            val addresses: MutableList<String> = mutableListOf()
            // Null address lists and null or blank formatted addresses are dropped before
            // decoding.
            contacts.forEach { contact ->
                contact.addresses
                    ?.mapNotNull { it.formattedAddress }
                    ?.filter { it.isNotBlank() }
                    ?.let { addresses.addAll(it) }
            }
            val resolved: Map<String, List<ResolvedAddress>> =
                BackgroundAddressResolver.decodeAddresses(addresses, addressManager)
            dao?.insertAddresses(resolved.map {
                Address(
                    it.key,
                    it.value.first(),
                    Instant.now()
                )
            })
            L.logVerbose { "contacts resolved in background, took ${System.currentTimeMillis() - t1}ms,got ${resolved.size} addresses" }
        } } finally {
            contactsLoading = false
        }
    }

    suspend fun resolveDealers(
        addressManager: AddressManager,
        dealers: List<String>
    ) {
        val t2 = System.currentTimeMillis()
        dealersLoading = true
        try { withContext(dispatcher) {
            // Dealer strings go to the decoder unchanged, with no filtering.
            val rdp = BackgroundAddressResolver.decodeAddresses(
                addresses = dealers,
                addressManager = addressManager,
            )

            dao?.insertAddresses(rdp.map {
                Address(
                    it.key,
                    it.value.first(),
                    Instant.now()
                )
            })
            L.logVerbose { "dealers resolved in background, took ${System.currentTimeMillis() - t2}ms, got ${rdp.size} addresses" }
        } } finally {
            dealersLoading = false
        }
    }
}
