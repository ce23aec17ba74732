@file:JvmName("PoiSyncDestinationKt")

package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import technology.cariad.cat.hereconnector.Tag

/** Whether the destination's location carries a tag of the favourite places type. */
fun PoiSyncDestination.hasTagType(): Boolean =
    location.tags.any { it.type == Tag.Type.FAVORITE_PLACES }
