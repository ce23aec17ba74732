/*
 * How an expandable list shows its groups: as list groups whose items sit below the group row, or
 * as dropdown groups whose items open in a footer.
 */
package uk.co.obtenix.mybentley.common.ui.list.expandablerecycler

enum class LayoutType {
    EXPANDABLE_LIST,
    EXPANDABLE_DROPDOWN,
}
