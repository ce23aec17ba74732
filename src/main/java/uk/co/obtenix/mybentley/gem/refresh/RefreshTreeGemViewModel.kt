/*
 * Supplies the refresh-tree screen with a flat list of per-node view models built from the app's
 * root refresh node, plus the triggers a tester can pick from. `triggerRefresh` refreshes the
 * whole tree from that root.
 */
package uk.co.obtenix.mybentley.gem.refresh

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.kotlin.concatListWithElement
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.util.refresh.AppRefresh
import uk.co.obtenix.mybentley.util.refresh.CompoundRefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeComponent
import uk.co.obtenix.mybentley.util.refresh.asRefreshTreeNode

class RefreshTreeGemViewModel : AndroidViewModel() {

    /**
     * The list is built once, when the view model is created, so tree changes made later are not
     * reflected.
     */
    val refreshNodes = buildItemTree(AppRefresh.refreshNode, null)

    val refreshActions = mutableListOf(
        RefreshAction(
            label = "Force",
            trigger = RefreshTrigger.Forced
        ),
        RefreshAction(
            label = "Automatic",
            trigger = RefreshTrigger.Automatic
        ),
        RefreshAction(
            label = "UserInitiated",
            trigger = RefreshTrigger.UserInitiated
        ),
    ).apply {
        // One vehicle-scoped trigger is added per vehicle of the current account. With no account
        // or no vehicles, only the three fixed triggers remain.
        LoginManager.currentUserAccount?.vehicleManager?.vehicles?.map {
            RefreshAction(
                label = "GEM - ${it.vin}",
                trigger = RefreshTrigger.UserInitiatedForVehicle(it.vin)
            )
        }?.also(::addAll)
    }

    /**
     * Each item gets its parent's item, and the function recurses into the children of compound
     * nodes. It returns this node's item combined with the items of all its descendants.
     */
    private fun buildItemTree(
        component: RefreshTreeComponent,
        parent: RefreshItemGemViewModel?
    ): List<RefreshItemGemViewModel> {
        val node = component.asRefreshTreeNode
        val item = RefreshItemGemViewModel(node, parent)
        val others = (node as? CompoundRefreshTreeNode)
            ?.childComponents
            .orEmpty()
            .flatMap { buildItemTree(it, item) }
        return item.concatListWithElement(others)
    }

    /**
     * This always refreshes from the root, whichever trigger is passed.
     */
    fun triggerRefresh(refreshTrigger: RefreshTrigger) {
        AppRefresh.refreshNode.refreshAsync(refreshTrigger)
    }
}
