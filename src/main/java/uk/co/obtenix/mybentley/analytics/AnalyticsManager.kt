/*
 * Keeps one app-wide gate between screen-tracking requests and the analytics sinks, driven by the
 * user's stored analytics preferences. onStart derives authorizationState from three preferences
 * and re-derives it whenever their change callbacks fire. track queues entities while consent is
 * undetermined and forwards them once authorized. Changing authorizationState notifies every sink,
 * then either flushes or drops the queue. A mutex serializes the lifecycle, start-up and tracking
 * work that runs on coroutines launched in the WorkerHandler scope.
 */
package uk.co.obtenix.mybentley.analytics

import android.app.Activity
import de.ixmevex.bindables.observe
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.analytics.TrackableEntity
import uk.co.obtenix.mybentley.analytics.TrackingAuthorizationState
import uk.co.obtenix.mybentley.analytics.sinks.FirebaseAnalytics
import uk.co.obtenix.mybentley.analytics.sinks.FullStoryAnalytics
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences

object AnalyticsManager : CoroutineScope by WorkerHandler {
    /**
     * Serializes onStart, track and the activity callbacks so that a track call queued behind
     * onStart sees the state onStart derived.
     */
    private val mutex = Mutex()
    /**
     * Every sink receives every state change, anonymization flag, activity callback and forwarded
     * entity, in list order.
     */
    private val sinks: List<AnalyticsSink> =
        listOf(FirebaseAnalytics(true), FullStoryAnalytics(false))
    /**
     * Starts UNDETERMINED, so entities tracked before onStart computes the real state are queued
     * rather than dropped.
     */
    var authorizationState =
        TrackingAuthorizationState.UNDETERMINED
        set(value) {
            // Assigning the current value again does nothing, so sinks are not re-notified and the
            // queue is not re-flushed.
            if (field != value) {
                field = value
                L.logVerbose { authorizationStateMessage(value) }
                // The sink notifications and the flush or drop run on a new coroutine, so the
                // assignment returns before they happen.
                launch {
                    sinks.forEach { sink -> sink.onAuthorizationChanged(authorizationState) }
                    // Example: UNDETERMINED then AUTHORIZED_EXTENDED forwards the queue, while a
                    // change to DENIED empties it without forwarding.
                    when (value) {
                        TrackingAuthorizationState.AUTHORIZED_LIMITED,
                        TrackingAuthorizationState.AUTHORIZED_EXTENDED -> forwardPendingEventsIfPossible()
                        TrackingAuthorizationState.DENIED -> clearPendingEntities()
                        TrackingAuthorizationState.UNDETERMINED -> {}
                    }
                }
            }
        }

    /**
     * Copy-on-write list, so iterating it while track adds entries from another coroutine does not
     * throw.
     */
    private val pendingEntities = CopyOnWriteArrayList<TrackableEntity>()

    /**
     * Both activity callbacks only launch work, so sink calls happen after the caller returns and
     * wait for any running onStart or track.
     */
    fun applicationWasPaused(activity: Activity) {
        launch {
            mutex.withLock {
                sinks.forEach { it.onActivityStopped(activity) }
            }
        }
    }

    fun applicationWasResumed(activity: Activity) {
        launch {
            mutex.withLock {
                sinks.forEach { it.onActivityStarted(activity) }
            }
        }
    }

    /**
     * Drops queued entities without sending them to any sink.
     */
    fun clearPendingEntities() {
        pendingEntities.clear()
    }

    /**
     * Returns without forwarding unless the state is one of the two authorized values, leaving the
     * queue untouched.
     */
    private fun forwardPendingEventsIfPossible() {
        if (authorizationState != TrackingAuthorizationState.AUTHORIZED_LIMITED &&
            authorizationState != TrackingAuthorizationState.AUTHORIZED_EXTENDED
        ) {
            L.logWarn { forwardPendingEventsWarning() }
            return
        }

        // Iteration walks a snapshot of the list, and then the whole list is emptied.
        pendingEntities.forEach { trackPendingEntity(it) }
        clearPendingEntities()
    }

    private fun forwardPendingEventsWarning() =
        "forwardPendingEventsIfPossible(): This method was called despite authorizationState is '$authorizationState'. This is definitively wrong!"

    private fun describeEntity(entity: TrackableEntity) = when (entity) {
        is TrackableEntity.Screen -> "screen with name '${entity.screenName}' and class '${entity.className.simpleName}'."
    }

    /**
     * With the default false, each sink receives false, while anonymizeAllSinks below always
     * passes true.
     */
    fun setSinksAnonymized(forceAnonymize: Boolean = false) {
        sinks.forEach { sink -> sink.setAnonymized(forceAnonymize) }
    }

    fun anonymizeAllSinks() {
        sinks.forEach { it.setAnonymized(true) }
    }

    fun onStart() {
        launch {
            // Held across the initial state calculation and the three callback registrations, so
            // tracking waits until the state is known.
            mutex.lock()
            updateIsTrackingEnabled()
            // Start observing changes
            Preferences.wasAnalyticsPermissionRequestedForCurrentVersion.observe { updateIsTrackingEnabled() }
            Preferences.analyticsEnabled.observe { updateIsTrackingEnabled() }
            // A consent change also resends the anonymization flag to every sink, besides
            // recomputing the state.
            Preferences.analyticsConsentState.observe {
                updateIsTrackingEnabled()
                setSinksAnonymized()
            }
            mutex.unlock()
        }
    }

    /**
     * Non-blocking: the entity is handled later, in call order relative to other mutex holders.
     */
    fun track(entity: TrackableEntity) {
        launch {
            mutex.withLock { trackInternal(entity) }
        }
    }

    /**
     * Authorized states queue then flush right away, DENIED discards, UNDETERMINED only queues
     * until a later state change flushes or drops it.
     */
    private fun trackInternal(entity: TrackableEntity) {
        when (authorizationState) {
            TrackingAuthorizationState.AUTHORIZED_LIMITED -> {
                L.logDebug { trackLimitedMessage(entity) }
                pendingEntities.add(entity)
                forwardPendingEventsIfPossible()
            }
            TrackingAuthorizationState.AUTHORIZED_EXTENDED -> {
                L.logDebug { trackExtendedMessage(entity) }
                pendingEntities.add(entity)
                forwardPendingEventsIfPossible()
            }
            TrackingAuthorizationState.DENIED -> L.logDebug { trackDeniedMessage(entity) }
            TrackingAuthorizationState.UNDETERMINED -> {
                L.logDebug { trackUndeterminedMessage(entity) }
                pendingEntities.add(entity)
            }
        }
    }

    /**
     * One coroutine per sink, so a slow sink does not hold up the others and delivery order across
     * sinks is not fixed.
     */
    private fun trackPendingEntity(pendingTrackedEntity: TrackableEntity) {
        L.logDebug { forwardPendingEntityMessage(pendingTrackedEntity) }
        sinks.forEach { sink ->
            launch {
                when (pendingTrackedEntity) {
                    is TrackableEntity.Screen -> sink.onScreenTracked(pendingTrackedEntity)
                }
            }
        }
    }

    private fun trackDeniedMessage(entity: TrackableEntity) =
        "trackInternal(): Tracking is denied, ${describeEntity(entity)} discarded."

    private fun trackLimitedMessage(entity: TrackableEntity) =
        "trackInternal(): Tracking is authorized, ${describeEntity(entity)} added to pending tracked entities."

    private fun trackExtendedMessage(entity: TrackableEntity) =
        "trackInternal(): Tracking is authorized, ${describeEntity(entity)} added to pending tracked entities."

    private fun trackUndeterminedMessage(entity: TrackableEntity) =
        "trackInternal(): Tracking is still undetermined, ${describeEntity(entity)} added to pending tracked entities."

    private fun forwardPendingEntityMessage(entity: TrackableEntity) =
        "forwardPendingEventsIfPossible(): ${describeEntity(entity)}"

    /**
     * Order of checks matters: a permission not yet requested gives UNDETERMINED even when
     * analyticsEnabled is false.
     */
    private fun updateIsTrackingEnabled() {
        authorizationState =
            when {
                !Preferences.wasAnalyticsPermissionRequestedForCurrentVersion.value -> {
                    L.logVerbose { updateNotRequestedMessage() }
                    TrackingAuthorizationState.UNDETERMINED
                }
                !Preferences.analyticsEnabled.value -> {
                    L.logVerbose { userDisabledMessage() }
                    TrackingAuthorizationState.DENIED
                }
                // Example: requested true, enabled true and any consent other than EXTENDED falls
                // through to AUTHORIZED_LIMITED.
                Preferences.analyticsConsentState.value == AnalyticsConsentState.EXTENDED -> {
                    L.logVerbose { userExtendedMessage() }
                    TrackingAuthorizationState.AUTHORIZED_EXTENDED
                }
                else -> {
                    L.logVerbose { userLimitedMessage() }
                    TrackingAuthorizationState.AUTHORIZED_LIMITED
                }
            }
    }

    private fun updateNotRequestedMessage() =
        "updateIsTrackingEnabled(): Analytics setting was still not requested from user."

    private fun userDisabledMessage() = "updateIsTrackingEnabled(): User disabled analytics."

    private fun userExtendedMessage() =
        "updateIsTrackingEnabled(): User enabled analytics with extended state."

    private fun userLimitedMessage() =
        "updateIsTrackingEnabled(): User enabled analytics with limited state."

    private fun authorizationStateMessage(authorizationState: TrackingAuthorizationState) =
        "Analytics: The authorizationState was set to '$authorizationState'."
}
