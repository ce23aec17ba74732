/*
 * Sealed model of list rows that share a section title, title, subtitle and hidden flag held in
 * the base class. Each subclass adds at most one payload: a boolean preference, a target fragment
 * or a click lambda. Identity for list diffing comes from id, while equals and hashCode compare
 * only the four shared fields.
 */
package uk.co.obtenix.mybentley.common.ui.list

import androidx.fragment.app.Fragment
import uk.co.obtenix.mybentley.common.preferences.Preference
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

/**
 * Represents a single row inside a list.
 *
 * @property sectionTitle Optional title of the section the row belongs to
 * @property title The row title as shown in the list row
 * @property subTitle The row description as show in the list row
 * @property isHidden Whether the row is hidden
 */
sealed class RowItem(
    val sectionTitle: String?,
    val title: String,
    val subTitle: String?,
    val isHidden: Boolean,
) : StringIdentifiable {
    /**
     * Joins section title and title with no separator, and a null section is rendered as "null":
     * section "Audio" with title "Volume" gives "AudioVolume", and no section gives "nullVolume".
     */
    override val id: String
        get() = "$sectionTitle$title"

    /**
     * Only the four base fields are compared, so the subclass and its extra property are ignored:
     * a Default and an Action with the same texts and flag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RowItem) return false

        if (sectionTitle != other.sectionTitle) return false
        if (title != other.title) return false
        // Reached only when section title and title match; equality then depends on the subtitle
        // and the hidden flag.
        return if (subTitle != other.subTitle) false else isHidden == other.isHidden
    }

    /**
     * Combines the same four fields as equals, so equal rows always hash equally; null strings
     * contribute 0.
     */
    override fun hashCode(): Int {
        var result = sectionTitle?.hashCode() ?: 0
        result = 31 * result + title.hashCode()
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false on the JVM, so hiding a row
        // changes its hash.
        result = 31 * result + isHidden.hashCode()
        return result
    }

    /**
     * Represents the normal list row with no further actions.
     *
     * @property title The row title as shown in the list row
     * @property subTitle The row description as show in the list row
     * @property isHidden Whether the row is hidden
     */
    class Default(title: String, subTitle: String? = null, sectionTitle: String? = null, isHidden: Boolean = false) :
        RowItem(sectionTitle, title, subTitle, isHidden)

    /**
     * Represents a list row which also is a switch for a boolean preference.
     * @property title The row title as shown in the list row
     * @property subTitle The row description as show in the list row
     * @property isHidden Whether the row is hidden
     * @property settingPreference The boolean preference the switch is bound to
     */
    class PreferenceSwitch(
        title: String,
        subTitle: String? = null,
        sectionTitle: String? = null,
        isHidden: Boolean = false,
        val settingPreference: Preference.Boolean,
    ) :
        RowItem(sectionTitle, title, subTitle, isHidden)

    /**
     * Represents a row which will navigate to another view.
     * @property title The row title as shown in the list row
     * @property subTitle The row description as show in the list row
     * @property isHidden Whether the row is hidden
     * @property subScreenFragment The target [androidx.fragment.app.Fragment] to show after clicking on the row
     */
    class SubScreen(
        title: String,
        subTitle: String? = null,
        sectionTitle: String? = null,
        isHidden: Boolean = false,
        val subScreenFragment: Fragment,
    ) :
        RowItem(sectionTitle, title, subTitle, isHidden)

    /**
     * Represents a row which when clicked perform a custom action set in [action].
     * @property title The row title as shown in the list row
     * @property subTitle The row description as show in the list row
     * @property isHidden Whether the row is hidden
     *  @property action The action that is supplied.
     */
    class Action(
        title: String,
        subTitle: String? = null,
        sectionTitle: String? = null,
        isHidden: Boolean = false,
        val action: () -> Unit,
    ) : RowItem(sectionTitle, title, subTitle, isHidden)

}
