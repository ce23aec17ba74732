/*
 * Sealed Destination subtype that passes an optional rowId and a required type upward.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import technology.cariad.cat.rhmi.mydestinations.MyDestination

sealed class RHMIDestination(
    override var rowId: Long? = null,
    override val type: MyDestination.Type
) : Destination(rowId, type)
