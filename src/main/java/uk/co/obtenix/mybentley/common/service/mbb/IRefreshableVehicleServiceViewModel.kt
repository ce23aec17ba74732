/*
 * Combines the refreshable view model, vehicle service view model and refresh delegate contracts
 * into one type.
 */
package uk.co.obtenix.mybentley.common.service.mbb

import uk.co.obtenix.mybentley.common.service.RefreshableViewModel
import uk.co.obtenix.mybentley.util.loadables.RefreshableDelegate

interface IRefreshableVehicleServiceViewModel: RefreshableViewModel, VehicleServiceViewModel,
    RefreshableDelegate
