/*
 * Refreshable view model contract with loading, refreshing and error bindables.
 * DefaultRefreshableAggregateViewModel combines these from its children using any-true and
 * first-error rules.
 */
package uk.co.obtenix.mybentley.common.service

import de.ixmevex.bindables.ValueBindable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.observables.ValueFormattingBindable
import uk.co.obtenix.mybentley.util.loadables.Refreshable

interface RefreshableViewModel : Refreshable, ViewModel {
    val loadingState: ValueBindable<Boolean>
    val refreshingState: ValueBindable<Boolean>
    val errorState: ValueFormattingBindable<SDKError>
}
