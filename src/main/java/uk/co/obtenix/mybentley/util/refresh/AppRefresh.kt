/*
 * Owns the app-wide refresh tree and sends every refresh through it. The tree is built lazily on
 * the first read of refreshNode as a parallel compound of CMSManager, the account legal service
 * (only while legal is enabled) and the current account. resetRefreshTree drops the cached tree,
 * so the next read rebuilds it and picks up the legal flag and current account again. The
 * background refresh manager receives this object, and here it is only started and stopped.
 */
package uk.co.obtenix.mybentley.util.refresh

import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.refresh.BackgroundRefreshManager
import uk.co.obtenix.mybentley.util.kotlin.resettableLazy
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

object AppRefresh : RefreshTreeComponent {

    val backgroundRefreshManager = BackgroundRefreshManager(this)

    /**
     * Held apart from the delegated property so that resetRefreshTree can clear the cached tree
     * while refreshNode keeps reading through it.
     */
    private val refreshNodeDelegate = resettableLazy { createRefreshTree() }
    override val refreshNode: RefreshTreeNode by refreshNodeDelegate

    fun refreshMessage(refreshTrigger: RefreshTrigger) = "refresh(): AppRefresh called with refreshTrigger = '$refreshTrigger'"

    private fun createRefreshTree(): RefreshTreeNode {
        // Top level refresh tree
        return compoundNode(
            debugDescription = "Bentley Refresh Tree",
            executionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
            CMSManager,
            LoginManager.accountLegalService.takeIf { !BentleyApplication.isDebugBuild() },
            LoginManager.currentUserAccount
        )
    }

    fun startBackgroundRefresh() {
        backgroundRefreshManager.start()
    }

    fun stopBackgroundRefresh() {
        backgroundRefreshManager.stop()
    }

    override suspend fun refresh2(
        refreshTrigger: RefreshTrigger,
    ): RefreshResult {
        L.logDebug { refreshMessage(refreshTrigger) }
        return refreshNode.refresh2(refreshTrigger)
    }

    fun resetRefreshTree() {
        refreshNodeDelegate.reset()
    }
}
