/*
 * Where a shared location came from: a Google Maps link or place CID, a HERE or Yelp link, a geo
 * URI, a navigation intent, a vCard, or plain text of unknown origin.
 */
package de.ixmevex.sharelocationresolver

enum class ShareLocationType {
    GOOGLE,
    GOOGLE_PLACE_CID,
    HERE,
    YELP,
    GEO,
    NAVIGATION,
    VCARD,
    UNKNOWN,
}
