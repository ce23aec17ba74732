/*
 * Immutable snapshot of the alerts tab: the definitions to display, the profile limits and the
 * flags derived from them. Equality and hashing are written by hand over all seven fields, so two
 * snapshots with the same values compare equal.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

class AlertTabUIState<DefinitionType : AlertDefinitionViewModel>(
    val isModified: Boolean,
    val isListEmpty: Boolean,
    val definitionsToShow: List<DefinitionType>,
    val maximumProfileCount: Int,
    val maximumActiveProfileCount: Int,
    val canAddMoreDefinitions: Boolean,
    val canActivateMoreDefinitions: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type argument is not checked, so snapshots that differ only in their definition type
        // are compared on their fields alone.
        if (other !is AlertTabUIState<*>) return false

        if (isModified != other.isModified) return false
        if (isListEmpty != other.isListEmpty) return false
        // List equality compares element by element using each definition's equals, so area
        // definitions also compare their areas.
        if (definitionsToShow != other.definitionsToShow) return false
        if (maximumProfileCount != other.maximumProfileCount) return false
        if (maximumActiveProfileCount != other.maximumActiveProfileCount) return false
        if (canAddMoreDefinitions != other.canAddMoreDefinitions) return false
        return canActivateMoreDefinitions == other.canActivateMoreDefinitions
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, combined with the usual multiplier of 31, so equal
        // snapshots hash equally.
        var result = isModified.hashCode()
        result = 31 * result + isListEmpty.hashCode()
        result = 31 * result + definitionsToShow.hashCode()
        result = 31 * result + maximumProfileCount.hashCode()
        result = 31 * result + maximumActiveProfileCount.hashCode()
        result = 31 * result + canAddMoreDefinitions.hashCode()
        result = 31 * result + canActivateMoreDefinitions.hashCode()
        return result
    }

    override fun toString(): String {
        return "AlertTabUIState(isModified=$isModified, " +
                "isListEmpty=$isListEmpty, " +
                "definitionsToShow=$definitionsToShow, " +
                "maximumProfileCount=$maximumProfileCount, " +
                "maximumActiveProfileCount=$maximumActiveProfileCount, " +
                "canAddMoreDefinitions=$canAddMoreDefinitions, " +
                "canActivateMoreDefinitions=$canActivateMoreDefinitions)"
    }
}
