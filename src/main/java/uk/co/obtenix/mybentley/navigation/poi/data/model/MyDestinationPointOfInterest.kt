/*
 * Tags a destination as MyDestinationPointOfInterest; all point fields come from
 * HerePointOfInterest.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination

class MyDestinationPointOfInterest(override val destination: Destination) : HerePointOfInterest(destination)
