/*
 * Orders DWA alerts newest first by comparing the second alert's timestamp against the first's.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

internal class DWAViewModelAlertsComparator : Comparator<DWAViewModel.Alert> {
    override fun compare(o1: DWAViewModel.Alert, o2: DWAViewModel.Alert): Int {
        return compareValues(o2.timestamp, o1.timestamp)
    }
}
