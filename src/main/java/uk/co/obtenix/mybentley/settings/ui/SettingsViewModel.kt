/*
 * Supplies the settings rows as a derived bindable built by buildRowItems in display order. The
 * primary section holds analytics, map consent and units; the secondary section holds access and
 * the last-mile notification switch, which is backed by a navigation preference.
 */
package uk.co.obtenix.mybentley.settings.ui

import de.ixmevex.bindables.derivedBindable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.settings.access.ui.AccessDetailsFragment
import uk.co.obtenix.mybentley.settings.analytics.ui.AnalyticsDetailsFragment
import uk.co.obtenix.mybentley.settings.googlemapsconsent.ui.GoogleMapsConsentDetailsFragment
import uk.co.obtenix.mybentley.settings.units.ui.UnitsDetailsFragment
import uk.co.obtenix.mybentley.util.kotlin.getLocalizedString

class SettingsViewModel : AndroidViewModel() {

    /**
     * Each call of buildRowItems creates new row items and new sub-screen fragment instances.
     */
    val items = derivedBindable { buildRowItems() }

    private fun buildRowItems(): List<RowItem> {
        val primarySection = getLocalizedString(R.string.settings_section_primary)
        // Debug builds drop this row and the map consent row, because takeIf returns null there.
        val analyticsItem = RowItem.SubScreen(
            title = getLocalizedString(R.string.settings_analytics),
            sectionTitle = primarySection,
            subScreenFragment = AnalyticsDetailsFragment.newInstance()
        ).takeIf { !BentleyApplication.isDebugBuild() }
        val googleMapsConsentItem = RowItem.SubScreen(
            title = getLocalizedString(R.string.settings_google_maps_consent),
            sectionTitle = primarySection,
            subScreenFragment = GoogleMapsConsentDetailsFragment.newInstance()
        ).takeIf { !BentleyApplication.isDebugBuild() }
        val unitsItem = RowItem.SubScreen(
            title = getLocalizedString(R.string.settings_units),
            sectionTitle = primarySection,
            subScreenFragment = UnitsDetailsFragment.newInstance()
        )

        val secondarySection = getLocalizedString(R.string.settings_section_secondary)
        val accessItem = RowItem.SubScreen(
            title = getLocalizedString(R.string.settings_access),
            sectionTitle = secondarySection,
            subScreenFragment = AccessDetailsFragment.createInstance()
        )
        // Its section looks up the same string as secondarySection, so it lands in the same
        // section.
        val lastMileNotificationItem = RowItem.PreferenceSwitch(
            sectionTitle = getLocalizedString(R.string.settings_section_secondary),
            title = getLocalizedString(R.string.settings_last_mile_notification),
            settingPreference = Preferences.Navigation.lastMileNotificationEnabled
        )
        // listOfNotNull removes the rows dropped in debug builds and keeps the order: a debug
        // build shows units, access and the switch, three rows, and other builds show all five.
        val listRowItems = listOfNotNull(
            analyticsItem,
            googleMapsConsentItem,
            unitsItem,
            accessItem,
            lastMileNotificationItem
        )
        return listRowItems
    }
}
