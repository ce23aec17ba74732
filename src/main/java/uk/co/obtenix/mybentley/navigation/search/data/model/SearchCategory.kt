/*
 * The kinds of search results, one section each in the search list. sortByCategory sorts them into
 * a fixed rank, Google first and dealers last, keeping input order among equal entries.
 */
package uk.co.obtenix.mybentley.navigation.search.data.model

enum class SearchCategory { GOOGLE, FAVORITE, LAST_DESTINATION, MY_DESTINATION, CALENDAR, CONTACTS, DEALERS }

fun Collection<SearchCategory>.sortByCategory(): List<SearchCategory> {
    return sortedBy { category ->
        when (category) {
            SearchCategory.GOOGLE -> 0
            SearchCategory.FAVORITE -> 1
            SearchCategory.LAST_DESTINATION -> 2
            SearchCategory.MY_DESTINATION -> 3
            SearchCategory.CALENDAR -> 4
            SearchCategory.CONTACTS -> 5
            SearchCategory.DEALERS -> 6
        }
    }
}
