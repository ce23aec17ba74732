/*
 * Turns a device contact and one of its addresses into an external CONTACT point of interest named
 * by getDisplayName. The photo and details loaders each answer at once. The photo is decoded from
 * the contact's thumbnail on every load. The details carry the first phone, email and website,
 * plus the contact itself.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.contacts.Address
import technology.cariad.cat.contacts.Contact
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.ResultCallback
import technology.cariad.cat.utility.error.SDKError

/**
 * Adding the contact address id to the id keeps one distinct point per address when a contact has
 * several.
 */
class ContactPointOfInterest(val contact: Contact, geoCoordinate: Coordinate, address: ResolvedAddress, contactAddress: Address) :
    PointOfInterest(PointOfInterest.Kind.CONTACT, POIProvider.EXTERNAL, uniqueId = contact.contactId.toString() + geoCoordinate.hashCode() + contactAddress.id, contact.getDisplayName(), geoCoordinate, address) {

    companion object {
        private fun loadPhoto(x: ContactPointOfInterest, it: ResultCallback<PointOfInterest.Photo?, SDKError>) = it(Success(x.contact.toPhoto()))
        private fun loadDetails(x: ContactPointOfInterest, it: ResultCallback<ContactDetails?, SDKError>) = it(Success(ContactDetails(x.contact)))
    }

    class ContactDetails(androidContact: Contact) : PointOfInterest.Details(androidContact.getPrimaryPhone(), androidContact.getPrimaryEmail(), androidContact.getPrimaryWebsite()) {
        val contact: Contact = androidContact

    }

    override val photoLoadable = DefaultLoadableWithResult<Photo?, SDKError>("PointOfInterest Photo", null) { loadPhoto(this, it) }
    /**
     * Both loadables here pass null as the second argument, unlike the calendar details loadable.
     */
    override val detailsLoadable = DefaultLoadableWithResult<ContactDetails?, SDKError>("PointOfInterest Details", null) { loadDetails(this, it) }
}
