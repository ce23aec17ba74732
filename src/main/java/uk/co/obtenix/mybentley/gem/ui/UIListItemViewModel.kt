/*
 * Describes one list row as immutable constructor values: text, icon, selection, margins, dividers
 * and click handling, plus an id and a value equality over its display fields.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.graphics.drawable.Drawable
import android.view.View

import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

class UIListItemViewModel(
    val title: String,
    val sectionTitle: String? = null,
    val titleSize: Float? = null,
    val titleColor: Int? = null,
    val icon: Drawable? = null,
    val iconTinted: Boolean = false,
    val description: String? = null,
    val descriptionSize: Float? = null,
    val descriptionColor: Int? = null,
    val isSelected: Boolean = false,
    val selectedIcon: Drawable? = null,
    val startMargin: Float? = null,
    val topBottomMargin: Float? = null,
    val endMargin: Float? = null,
    val isListItemTopDividerVisible: Boolean = false,
    val isListDividerBottomDividerVisible: Boolean = false,
    val onClickListener: View.OnClickListener? = null,
    val istListItemDisabled: Boolean = false
) : StringIdentifiable
{
    // Joins description and title. A null description becomes the text null, so a row titled Title
    // with no description gets the id nullTitle. Rows with the same pair share an id even across
    // sections.
    override val id
        get() = description + title

    // Compares only title, section, title size and color, icon, tint flag and description.
    // Selection, margins, dividers, listener and disabled state are ignored.
    override fun equals(other: Any?) = when {
        this === other -> true
        other?.javaClass != this::class.java -> false
        else -> {
            val other = other as UIListItemViewModel
            title == other.title
                    && sectionTitle == other.sectionTitle
                    && titleSize == other.titleSize
                    && titleColor == other.titleColor
                    && icon == other.icon
                    && iconTinted == other.iconTinted
                    && description == other.description
        }
    }

    // Folds the same seven fields as equals, multiplying by 31 and adding each hash, with null
    // counting as 0, so equal items hash alike.
    override fun hashCode() = listOf(
        title,
        sectionTitle,
        titleSize,
        titleColor,
        icon,
        iconTinted,
        description
    ).fold(0) { acc, hashCode -> 31 * acc + (hashCode?.hashCode() ?: 0) }
}
