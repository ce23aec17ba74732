/*
 * Builds a fixed catalog of list-item view models that shows each styling option of
 * UIListItemViewModel and exposes it for binding. Resources are read once, when the view model is
 * constructed: icons, a tint color and sizes through the application context, and section headings
 * through getAppString. The item list is then built from those fields in declaration order, so
 * every field it uses must be declared above it. Observers read the result only through itemsList,
 * and nothing here replaces it afterwards.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.util.TypedValue

import androidx.core.content.ContextCompat

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.cachedBindable

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * Holds no input and no methods besides the itemsList getter; its whole state is fixed at
 * construction.
 */
class UIListElementsCatalogViewModel : AndroidViewModel() {
    /**
     * Both drawables are loaded once, and the same instances are handed to many items, so those
     * items all reference one shared Drawable object.
     */
    private val defaultIcon = ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, R.drawable.catalog_list_icon)
    private val customSelectedIcon = ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, R.drawable.catalog_list_selected_icon)
    /**
     * Resolved to a packed color int and used below both as a title color and as a description
     * color.
     */
    private val redTintColor = ApplicationContextProvider.applicationContext.getColor(R.color.catalog_tint)
    /**
     * Passed with an explicit sp unit; the same value is also used below as a description size.
     */
    private val titleSize = ApplicationContextProvider.applicationContext.convertDimension(15f, TypedValue.COMPLEX_UNIT_SP)
    /**
     * No unit is passed, so convertDimension's default unit applies; the entries using this value
     * are labelled as 15dp margins.
     */
    private val defaultMargin = ApplicationContextProvider.applicationContext.convertDimension(15f)

    /**
     * Headings are resolved to strings once. Each item carries one as its sectionTitle, and items
     * for the same heading are listed next to each other.
     */
    private val sectionTitle = R.string.catalog_section_title.getAppString()
    private val sectionSubtitle = R.string.catalog_section_description.getAppString()
    private val iconSectionTitle = R.string.catalog_section_icon.getAppString()
    private val secondarySectionTitle = R.string.catalog_section_icon_secondary.getAppString()
    private val selectedSectionTitle = R.string.catalog_section_selected.getAppString()
    private val marginSectionTitle = R.string.catalog_section_margin.getAppString()
    private val noMarginSectionTitle = R.string.catalog_section_no_margin.getAppString()
    private val dividerSectionTitle = R.string.catalog_section_divider.getAppString()

    // Catalog entries showing the variants of a list item
    private val items = cachedBindable {
        // Twenty entries in a fixed order. The first argument is the title and the second the
        // section heading; everything else is passed by name and falls back to the constructor
        // defaults, so each entry sets only the options it shows. For example, the 15sp title
        // entry passes titleSize by position and leaves description, icon and margins null. The
        // 9dp margin is converted inline here rather than cached in a field.
        listOf(
            // Section (default size, default color)
            UIListItemViewModel("Title that is really to long for the most screens, so it will be eclipsed properly", sectionTitle),

            // Section (15sp, default color)
            UIListItemViewModel("Title (15sp)", sectionTitle, titleSize),

            // Section (default size, red)
            UIListItemViewModel("Title (tinted red)", sectionTitle, titleColor = redTintColor),

            // Section (default size, default color)
            UIListItemViewModel("Title that is really to long for the most screens", sectionSubtitle,
                description = "Description (default size and color)"),

            // Long description
            UIListItemViewModel("Also a long Title", sectionSubtitle,
                description = "A very long Description that should be cutted somewhere inbetween"),

            // Description (15sp, default color)
            UIListItemViewModel("Title", sectionSubtitle, description = "Description (15sp)",
                descriptionSize = titleSize),

            // Description (default size, red)
            UIListItemViewModel("Title", sectionSubtitle, description = "Description (tinted red)",
                descriptionColor = redTintColor),

            // Icon
            UIListItemViewModel("Title (default icon tint)", iconSectionTitle, icon = defaultIcon,
                description = "Description"),

            // Icon (global tint)
            UIListItemViewModel("Title (icon tinted red)", iconSectionTitle, icon = defaultIcon,
                iconTinted = true, description = "Description"),

            // Icon
            UIListItemViewModel("Title", secondarySectionTitle, icon = defaultIcon,
                iconTinted = false, description = "Description"),

            // Default selected icon (default color)
            UIListItemViewModel("Default selected icon", selectedSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true),

            // Custom selected icon (default color)
            UIListItemViewModel("Custom selected icon", selectedSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, selectedIcon = customSelectedIcon),

            // 9dp top/bottom margin
            UIListItemViewModel("9dp top/bottom margin", marginSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, topBottomMargin = ApplicationContextProvider.applicationContext.convertDimension(9f)),

            // 15dp start margin
            UIListItemViewModel("15dp start margin", marginSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, startMargin = defaultMargin),

            // 15dp end margin
            UIListItemViewModel("15dp end margin", marginSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, endMargin = defaultMargin),

            // 15dp start and end margin
            UIListItemViewModel("15dp start and end margin", marginSectionTitle,
                icon = defaultIcon, description = "Description", isSelected = true,
                startMargin = defaultMargin, endMargin = defaultMargin),


            // no top/bottom margin
            UIListItemViewModel("No top/bottom margin", noMarginSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true,
                selectedIcon = customSelectedIcon),

            // 15dp start and end margin
            UIListItemViewModel("15dp start and end margin", noMarginSectionTitle,
                icon = defaultIcon, description = "Description", isSelected = true,
                startMargin = defaultMargin, endMargin = defaultMargin,
                selectedIcon = customSelectedIcon),

            // Item with top divider
            UIListItemViewModel("Item with top divider", dividerSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, isListItemTopDividerVisible = true,
                selectedIcon = customSelectedIcon),

            // Item with bottom divider
            UIListItemViewModel("Item with bottom divider", dividerSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, isListDividerBottomDividerVisible = true,
                selectedIcon = customSelectedIcon),

            // Item with top and bottom divider
            UIListItemViewModel("Item with top and bottom divider", dividerSectionTitle, icon = defaultIcon,
                description = "Description", isSelected = true, isListItemTopDividerVisible = true, isListDividerBottomDividerVisible = true,
                selectedIcon = customSelectedIcon)
        )
    }
    /**
     * Exposes the private items under the ValueBindable type; the getter returns the same object
     * on every call rather than building a new list.
     */
    val itemsList: ValueBindable<List<UIListItemViewModel>>
        get() = items
}
