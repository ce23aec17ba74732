/*
 * Extension helpers that pick display text, the first phone, email and website, and a drawable
 * photo from a contact.
 */
@file:JvmName("ContactPointOfInterestKt")

package uk.co.obtenix.mybentley.navigation.poi.data.model

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import technology.cariad.cat.contacts.Contact
import uk.co.obtenix.mybentley.ApplicationContextProvider

// Prefers the name, then the company, then the first address text that is set
fun Contact.getDisplayName(): String {
    // Blank values are skipped, so a name of only spaces falls through to the company; with
    // nothing set the result is an empty string.
    return when {
        name?.isNotBlank() == true -> name!!
        company?.isNotBlank() == true -> company!!
        else -> addresses?.mapNotNull { it.formattedAddress }?.firstOrNull() ?: ""
    }
}

/**
 * Each returns the first entry's value, or null when the list is null or empty.
 */
fun Contact.getPrimaryPhone(): String? = phoneNumbers?.map { it.number }?.firstOrNull()
fun Contact.getPrimaryEmail(): String? = emailAddresses?.map { it.address }?.firstOrNull()
fun Contact.getPrimaryWebsite(): String? = websites?.map { it.url }?.firstOrNull()

fun Contact.toPhoto(): PointOfInterest.Photo? {
    // Returns null when the contact has no thumbnail bytes.
    val photoData = thumbnailPhotoData ?: return null

    val bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.size)

    return PointOfInterest.Photo(BitmapDrawable(ApplicationContextProvider.applicationContext.resources, bitmap), null)
}
