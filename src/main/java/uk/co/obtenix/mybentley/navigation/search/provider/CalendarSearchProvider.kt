/*
 * Supplies calendar events as navigation search results once calendar permission is granted. A
 * warm-up job loads a year of located event instances and maps each location string to an address
 * that BackgroundAddressResolver already has cached. Both results sit in mutable fields that
 * searches read and cancelJob clears. A search filters by prefix or by a today/tomorrow keyword,
 * and keeps only events whose location resolved to a coordinate, so it returns nothing until
 * warm-up finishes.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import android.Manifest
import android.net.Uri
import android.provider.CalendarContract
import java.time.Instant
import java.time.Period
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.calendar.CalendarEvent
import technology.cariad.cat.calendar.CalendarHelper
import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.address.data.BackgroundAddressResolver
import uk.co.obtenix.mybentley.navigation.poi.data.model.CalendarPointOfInterest
import uk.co.obtenix.mybentley.util.kotlin.fromEpochMillisUtc
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.isToday
import uk.co.obtenix.mybentley.util.kotlin.isTomorrow
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.epochMilli

internal class CalendarSearchProvider(
    navigationContext: NavigationContext,
) : AndroidSearchProvider(permission = Manifest.permission.READ_CALENDAR, navigationContext) {
    /**
     * Keyed by the raw event location string. A location not yet cached by the resolver has no
     * entry, so its event is never returned.
     */
    private var resolvedAddresses: Map<String, ResolvedAddress> = emptyMap()
    private var calendarEvents: List<CalendarEvent> = emptyList()
    override fun isReady() = true

    override fun isAvailable() = true

    // Instances between now and four weeks from now.
    override fun getContentUri(): Uri {
            // The begin and end epoch-millisecond path segments bound the instances this URI
            // covers, and they are recomputed from the current time on every read.
            val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            uri.appendPath(nowOffsetDateTime.epochMilli.toString())
            uri.appendPath(
                (nowOffsetDateTime + Period.ofWeeks(4)).epochMilli.toString()
            )
            return uri.build()
        }

    override suspend fun search(query: SearchQuery): SearchResult {
        val searchTerm = query.searchTerm
        // The sequence is lazy, so with a limit set, filtering stops after that many matches. A
        // null limit means there is no cap.
        val results = calendarEvents
            .asSequence()
            .mapNotNull { calendarEvent ->
                val resolvedAddress = resolvedAddresses[calendarEvent.location]
                val coordinate = resolvedAddress?.coordinate
                // A matching event is still dropped when its address has no coordinate.
                if (calendarEvent.matchesSearchTerm(searchTerm, addressInfo = resolvedAddress) && coordinate != null) {
                    SearchResult.Entry.Poi(
                        pointOfInterest = CalendarPointOfInterest(
                            calendarEvent = calendarEvent,
                            coordinate = coordinate,
                            resolvedAddress = resolvedAddress,
                        ),
                    )
                } else {
                    null
                }
            }
            .take(query.limit ?: Int.MAX_VALUE)
            .toList()
        return SearchResult.Success(
            query = query,
            entries = results,
        )
    }

    override fun launchSearch(): Job = WorkerHandler.launch(Dispatchers.Default) {
        calendarEvents = loadEvents()
        // Built from the freshly loaded list after calendarEvents is assigned. A location shared
        // by several events collapses into one map entry.
        resolvedAddresses = calendarEvents.mapNotNull { calendarEvent ->
            val location = calendarEvent.location ?: return@mapNotNull null
            BackgroundAddressResolver.getCachedAddress(location)?.let { address ->
                location to address
            }
        }.toMap()
    }

    override fun cancelJob() {
        super.cancelJob()
        resolvedAddresses = emptyMap()
        calendarEvents = emptyList()
    }

    /**
     * Reads on the IO dispatcher over the next 365 days, with recurring events expanded into
     * separate instances and all-day events included. Events without a location are dropped
     * because they cannot be looked up in resolvedAddresses.
     */
    private suspend fun loadEvents(): List<CalendarEvent> = withContext(Dispatchers.IO) {
        return@withContext CalendarHelper.loadCalendarEvents(
            context = navigationContext.context,
            dateRange = Instant.now()..Instant.now().plus(365, ChronoUnit.DAYS),
            expandRecurringEvents = true,
            includeAllDayEvents = true,
        ).filter { event ->
            event.location != null
        }
    }

    /**
     * A null term matches everything. Otherwise, a case-insensitive prefix of the title, the
     * formatted address or the raw location matches. Failing that, the trimmed, lowercased term is
     * compared with the localized today and tomorrow strings, so " TODAY " becomes "today".
     */
    private fun CalendarEvent.matchesSearchTerm(
        searchTerm: String?,
        addressInfo: ResolvedAddress?
    ): Boolean = if (searchTerm == null) {
        true
    } else {
        val formattedAddress = addressInfo?.getValue(ResolvedAddress.Key.formattedAddress)
        if (title?.startsWith(searchTerm, ignoreCase = true) == true ||
            formattedAddress?.startsWith(searchTerm, ignoreCase = true) == true ||
            location?.startsWith(searchTerm, ignoreCase = true) == true
        ) {
            true
        } else {
            when (searchTerm.trim().lowercase(Locale.ROOT)) {
                getStringWithArgs(R.string.today).lowercase(Locale.ROOT).trim() -> {
                    // Matches if either the begin or the end time, read as UTC, falls on the day.
                    begin.fromEpochMillisUtc().isToday ||
                            end.fromEpochMillisUtc().isToday
                }
                getStringWithArgs(R.string.tomorrow).lowercase(Locale.ROOT).trim() -> {
                    begin.fromEpochMillisUtc().isTomorrow ||
                            end.fromEpochMillisUtc().isTomorrow
                }
                else -> false
            }
        }
    }
}
