/*
 * Tags a destination as a last destination; all point fields come from HerePointOfInterest.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination

class LastDestinationPointOfInterest(override val destination: Destination) : HerePointOfInterest(destination)
