/*
 * Aggregate base that also carries the refreshable vehicle service view model contract.
 */
package uk.co.obtenix.mybentley.common.service

import uk.co.obtenix.mybentley.common.service.mbb.IRefreshableVehicleServiceViewModel

abstract class RefreshableVehicleAggregateViewModel : DefaultRefreshableAggregateViewModel(),
    IRefreshableVehicleServiceViewModel
