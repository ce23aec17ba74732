/*
 * Provides a view model whose loadData suspends on the service's stopHeating call, passing null, and gives its error or null.
 */
package uk.co.obtenix.mybentley.rah.ui.quickstop.viewmodel

import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.rah.data.RAHService

class RAHQuickstopViewModel(val service: RAHService) : AndroidViewModel() {

    suspend fun loadData() = service.stopHeating(null).getErrorOrNull()
}
