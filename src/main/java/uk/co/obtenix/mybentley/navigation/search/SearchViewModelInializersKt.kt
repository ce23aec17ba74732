/*
 * Holds one builder per search category, each pairing a search provider with that category's
 * placeholder and header strings. It also holds createSearchViewModel, which maps a category to
 * its builder. Favorite, last-destination and my-destination search share POIManagerSearchProvider
 * and differ only in which manager they read from the navigation context. The other categories get
 * their own provider built on the navigation context. Strings and the vehicle check are evaluated
 * once, each time a builder is called.
 */
package uk.co.obtenix.mybentley.navigation.search

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.provider.CalendarSearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.ContactsSearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.DealersSearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.GooglePOISearchProvider
import uk.co.obtenix.mybentley.navigation.search.provider.POIManagerSearchProvider
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.SearchCategoryViewModel
import uk.co.obtenix.mybentley.util.kotlin.resourceString
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

/**
 * Each call builds a new provider and view model, and nothing is cached between calls.
 */
internal fun calendarSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.CALENDAR,
    navigationContext = navigationContext,
    searchProvider = CalendarSearchProvider(navigationContext = navigationContext),
    noResultHints = resourceString(R.string.search_calendar_field_placeholder),
    noResultText = resourceString(R.string.search_calendar_map_placeholder),
    sectionTitle = resourceString(R.string.search_calendar_results_header),
)

internal fun contactsSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.CONTACTS,
    navigationContext = navigationContext,
    searchProvider = ContactsSearchProvider(navigationContext = navigationContext),
    noResultHints = resourceString(R.string.search_contacts_field_placeholder),
    noResultText = resourceString(R.string.search_contacts_map_placeholder),
    sectionTitle = resourceString(R.string.search_contacts_results_header),
)

/**
 * No section title is passed, so dealers search uses the null default SearchCategoryViewModel
 * declares for it.
 */
internal fun dealersSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.DEALERS,
    navigationContext = navigationContext,
    searchProvider = DealersSearchProvider(navigationContext = navigationContext),
    noResultHints = resourceString(R.string.search_dealers_field_placeholder),
    noResultText = resourceString(R.string.search_dealers_map_placeholder),
)

/**
 * Reads favoritePOIManager. The last-destination and my-destination builders differ from this one
 * only in their manager and strings.
 */
internal fun favoriteSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.FAVORITE,
    navigationContext = navigationContext,
    searchProvider = POIManagerSearchProvider(poiManager = navigationContext.favoritePOIManager),
    noResultHints = resourceString(R.string.search_favorite_field_placeholder),
    noResultText = resourceString(R.string.search_favorite_map_placeholder),
    sectionTitle = resourceString(R.string.search_favorite_results_header),
)

/**
 * Only Google search passes a provider icon. getDrawable with a null theme loads the drawable without
 * applying theme attributes.
 */
internal fun googleSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.GOOGLE,
    navigationContext = navigationContext,
    searchProvider = GooglePOISearchProvider(navigationContext = navigationContext),
    noResultHints = resourceString(R.string.search_google_field_placeholder),
    noResultText = resourceString(R.string.search_google_map_placeholder),
    sectionTitle = resourceString(R.string.search_google_results_header),
    providerIcon = navigationContext.context.resources.getDrawable(R.drawable.ic_search_google_title, null),
)

/**
 * Like dealers search, this passes no section title.
 */
internal fun lastDestinationSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.LAST_DESTINATION,
    navigationContext = navigationContext,
    searchProvider = POIManagerSearchProvider(poiManager = navigationContext.lastDestinationsPOIManager),
    noResultHints = resourceString(R.string.search_last_destination_field_placeholder),
    noResultText = resourceString(R.string.search_last_destination_map_placeholder),
)

internal fun myDestinationSearchViewModel(navigationContext: NavigationContext) = SearchCategoryViewModel(
    category = SearchCategory.MY_DESTINATION,
    navigationContext = navigationContext,
    searchProvider = POIManagerSearchProvider(poiManager = navigationContext.myDestinationPOIManager),
    noResultHints = resourceString(
        if (navigationContext.vehicleManager.vehicles?.anyVehicleWithEnabledService == true)
            R.string.search_my_destination_field_placeholder_vehicle
        else
            R.string.search_my_destination_field_placeholder
    ),
    noResultText = resourceString(R.string.search_my_destination_map_placeholder),
    sectionTitle = resourceString(R.string.search_my_destination_results_header),
)

/**
 * The when covers every SearchCategory entry with no else. Adding an enum entry therefore stops
 * compilation until a builder is mapped here. SearchViewModelFactory calls this once per allowed
 * category.
 */
internal fun createSearchViewModel(
    searchCategory: SearchCategory,
    navigationContext: NavigationContext,
) = when (searchCategory) {
    SearchCategory.GOOGLE -> googleSearchViewModel(navigationContext)
    SearchCategory.LAST_DESTINATION -> lastDestinationSearchViewModel(navigationContext)
    SearchCategory.FAVORITE -> favoriteSearchViewModel(navigationContext)
    SearchCategory.MY_DESTINATION -> myDestinationSearchViewModel(navigationContext)
    SearchCategory.CALENDAR -> calendarSearchViewModel(navigationContext)
    SearchCategory.DEALERS -> dealersSearchViewModel(navigationContext)
    SearchCategory.CONTACTS -> contactsSearchViewModel(navigationContext)
}
