/*
 * An MBB pending action of any action and error type, as the pending-action services hand it on.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.pendingaction.PendingAction

typealias MBBPendingAction = PendingAction<*, *>
