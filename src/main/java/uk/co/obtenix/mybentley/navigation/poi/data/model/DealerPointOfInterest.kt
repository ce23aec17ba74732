/*
 * A DEALER point of interest whose id is the dealer's title. Name and coordinate are the dealer
 * values read once at construction, and the address may be null.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerViewModel
import uk.co.obtenix.mybentley.navigation.poi.POIProvider

class DealerPointOfInterest(dealerViewModel: DealerViewModel, resolvedAddress: ResolvedAddress?) :
    PointOfInterest(PointOfInterest.Kind.DEALER, POIProvider.EXTERNAL, uniqueId = dealerViewModel.title.value,  dealerViewModel.name.value, dealerViewModel.coordinate.value, resolvedAddress)
