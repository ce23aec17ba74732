/*
 * One entry of the refresh tree's "Choose a refresh" dialog: the label shown and the trigger the
 * refresh is started with.
 */
package uk.co.obtenix.mybentley.gem.refresh

import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

data class RefreshAction(val label: String, val trigger: RefreshTrigger)
