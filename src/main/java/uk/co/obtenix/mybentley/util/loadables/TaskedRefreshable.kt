/*
 * Extends Refreshable with a nullable RefreshTask exposed to callers.
 */
package uk.co.obtenix.mybentley.util.loadables

import uk.co.obtenix.mybentley.util.refresh.RefreshTask

interface TaskedRefreshable : Refreshable {
    val refreshTask: RefreshTask?
}
