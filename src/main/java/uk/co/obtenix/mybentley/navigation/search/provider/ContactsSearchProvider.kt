/*
 * Supplies contacts' postal addresses as navigation search results once contacts permission is
 * granted. Warm-up loads all contacts and maps every full address string that
 * BackgroundAddressResolver already has cached. A search expands each contact into one candidate
 * per address, removes duplicates, filters by prefix, and keeps only candidates whose address
 * resolved to a coordinate. cancelJob clears both fields, so searches yield nothing until warm-up
 * runs again.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import android.Manifest
import android.net.Uri
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.contacts.Contact
import technology.cariad.cat.contacts.ContactsHelper
import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.address.data.BackgroundAddressResolver
import uk.co.obtenix.mybentley.navigation.poi.data.model.ContactPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.getDisplayName

internal class ContactsSearchProvider(
    navigationContext: NavigationContext,
) : AndroidSearchProvider(permission = Manifest.permission.READ_CONTACTS, navigationContext) {
    /**
     * Keyed by an address's full string, not by contact.
     */
    private var contacts: Map<String, ResolvedAddress> = emptyMap()
    private var contactList: List<Contact> = emptyList()

    override fun isReady() = true

    override fun isAvailable() = true

    override fun getContentUri(): Uri = ContactsContract.Data.CONTENT_URI

    override suspend fun search(query: SearchQuery): SearchResult {
        val searchTerm = query.searchTerm
        // Starred contacts come first, because true sorts above false in descending order, and the
        // limit cuts from this order. A contact whose addresses all lack a full string yields no
        // pair at all, because mapNotNull then returns an empty list rather than null.
        val results = contactList
            .asSequence()
            .sortedByDescending { it.starred }
            .flatMap { contact ->
                // One entry per address with a value, or a single entry without address.
                (contact.addresses?.takeIf { it.isNotEmpty() }?.mapNotNull { address ->
                    if (address.formattedAddress != null) contact to address else null
                } ?: listOf(contact to null)).asSequence()
            }
            .distinctBy { (contact, address) ->
                val cdsId = contact.contactId

                val addressKey = address?.formattedAddress.hashCode()
                val typeKey = address?.type.hashCode()
                val labelKey = address?.label.hashCode()

                // A null property hashes to 0, so a pair without an address is keyed by cdsId
                // alone. For example, if full, type and label hash to 1, 2 and 3, the key is cdsId
                // + 32 * (1 + (2 + 3*32) * 32) = cdsId + 100384. Int arithmetic wraps on overflow.
                cdsId + 32 * (addressKey + (typeKey + labelKey * 32) * 32)
            }
            .mapNotNull { (contact, address) ->
                val resolvedAddress = address?.formattedAddress?.let { contacts[it] }
                val coordinate = resolvedAddress?.coordinate
                val formattedAddress = resolvedAddress?.getValue(ResolvedAddress.Key.formattedAddress)
                // Check if any of the fields are matching.
                if (searchTerm != null) {
                    val searchableFields =
                        listOfNotNull(
                            contact.name,
                            contact.getDisplayName(),
                            address?.formattedAddress,
                            contact.company,
                            formattedAddress
                        )
                    // Each non-null field is tested as a case-insensitive prefix, so "ac" matches
                    // the company "Acme" but not "Big Acme".
                    if (searchableFields.any { str -> str.startsWith(searchTerm, true) }.not()) {
                        return@mapNotNull null
                    }
                }
                // Pairs without an address, or whose address is not cached, have no coordinate and
                // are dropped here.
                if (coordinate != null) SearchResult.Entry.Poi(
                    pointOfInterest = ContactPointOfInterest(
                        contact = contact,
                        address = resolvedAddress,
                        geoCoordinate = coordinate,
                        contactAddress = address,
                    ),
                ) else null
            }
            .take(query.limit ?: Int.MAX_VALUE)
            .toList()

        return SearchResult.Success(
            query = query,
            entries = results,
        )
    }

    override fun launchSearch(): Job = WorkerHandler.launch(Dispatchers.Default) {
        contactList = ContactsHelper.contacts(
            context = navigationContext.context
        ).toList()
        // Only full strings already in the resolver cache are kept. The same string used by
        // several contacts becomes one entry.
        contacts = contactList
            .flatMap { contact ->
                (contact.addresses ?: emptyList())
                    .mapNotNull { it.formattedAddress }
            }
            .mapNotNull { address ->
                BackgroundAddressResolver
                    .getCachedAddress(address)
                    ?.let {
                        address to it
                    }
            }
            .toMap()
    }

    override fun cancelJob() {
        super.cancelJob()
        contacts = emptyMap()
        contactList = emptyList()
    }
}
