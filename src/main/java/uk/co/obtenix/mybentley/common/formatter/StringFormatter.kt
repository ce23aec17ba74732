/*
 * Builds comma-separated display text from lists of strings; every entry point funnels into
 * joinWithConjunction, and the callers differ only in whether they pass a conjunction.
 */
package uk.co.obtenix.mybentley.common.formatter

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getString

public object StringFormatter {

    /**
     * With no conjunction, ["a", "b", "c"] becomes "a, b, c".
     */
    public fun joinItems(items: List<String>): String =
        joinWithConjunction(list = items.toTypedArray(), conjunction = null)

    public fun joinCollection(list: Collection<String>): String =
        joinAnd(list = list.toTypedArray())

    public fun joinAnd(list: Array<String>): String =
        joinWithConjunction(list = list, conjunction = getString(R.string.list_conjunction_and))

    // Joins with ", "; when a conjunction is given it is placed before the last item.
    public fun joinWithConjunction(list: Array<String>, conjunction: String?): String =
        when (list.size) {
            0 -> ""
            1 -> list[0]
            else -> {
                if (conjunction != null) {
                    // The limit keeps all but the last item, and the separator is still written
                    // before truncated. So ["a", "b", "c"] with "and" gives "a, b, and c", and
                    // ["a", "b"] gives "a, and b".
                    list.joinToString(
                        separator = ", ",
                        limit = list.size - 1,
                        truncated = "$conjunction ${list[list.size - 1]}"
                    )
                } else {
                    list.joinToString(separator = ", ")
                }
            }
        }
}
