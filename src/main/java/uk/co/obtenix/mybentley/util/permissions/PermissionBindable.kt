/*
 * Wraps one runtime permission as a bindable whose value is Granted or NotGranted, derived from
 * PermissionManager through stateFor. While the permission is missing, onActive starts two
 * coroutines that collect PermissionManager's request results and its update stream. Each relevant
 * event goes through onPermissionChanged, which calls recompute() and stops both collectors once
 * the permission is granted. onInactive cancels the collectors before delegating to the base class,
 * and NotGranted can also resolve, against an Activity, whether the refusal is Denied or Blocked.
 */
package uk.co.obtenix.mybentley.util.permissions

import android.app.Activity
import de.ixmevex.bindables.DefaultGetValueBindable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L

/**
 * The lambda passed to the base class only calls stateFor, so the state comes from
 * PermissionManager.isPermissionGranted rather than being stored here.
 */
class PermissionBindable(val permission: String) : DefaultGetValueBindable<PermissionBindable.PermissionState>(
    { stateFor(permission) }
) {
    sealed class PermissionState {
        data object Granted : PermissionState()
        class NotGranted(val permission: String) : PermissionState() {
            sealed class Status {
                data object Denied : Status()
                data object Blocked : Status()
            }

            /**
             * Maps PermissionManager's status for this activity to Denied or Blocked. If activity
             * is null or the status is anything else, it passes describeUnexpectedState to L.logWarn
             * and falls back to Denied, so the result is never null.
             */
            fun resolveStatus(activity: Activity?): Status {
                activity?.let {
                    when (PermissionManager.permissionStatus(it, permission)) {
                        PermissionManager.PermissionStatus.DENIED -> Status.Denied
                        PermissionManager.PermissionStatus.BLOCKED -> Status.Blocked
                        else -> null
                    }
                }.let { status ->
                    if (status == null) {
                        L.logWarn {
                            describeUnexpectedState(activity, this)
                        }
                    }
                    return status ?: Status.Denied
                }
            }

            companion object {
                fun describeUnexpectedState(activity: Activity?, notGranted: NotGranted): String {
                    // When activity is null, the template inserts the text "null" in place of a
                    // status.
                    return "This should never happen, either the activity is null or the permission is already granted ${activity?.let {
                        PermissionManager.permissionStatus(
                            it,
                            notGranted.permission
                        )
                    }}"
                }
            }
        }
    }

    private companion object {
        fun stateFor(permission: String): PermissionState = if (PermissionManager.isPermissionGranted(permission)) {
            PermissionState.Granted
        } else {
            PermissionState.NotGranted(permission)
        }
    }

    private var stateJob: Job? = null
    private var requestJob: Job? = null

    fun isGranted(): Boolean = PermissionManager.isPermissionGranted(permission)

    override fun onActive() {
        super.onActive()
        if (!isGranted()) {
            // Each job gets its own CoroutineScope on Dispatchers.Default, so it runs until
            // cancelJobs cancels it. Results are filtered by permission: a result listing CAMERA
            // and READ_CONTACTS triggers the contacts bindable but not the calendar one.
            stateJob = CoroutineScope(Dispatchers.Default).launch {
                PermissionManager.requestResults().collect {
                    if (it.permissions.any { it == permission }) {
                        onPermissionChanged()
                    }
                }
            }
            // Update events carry no permission list, so every one of them triggers
            // onPermissionChanged.
            requestJob = CoroutineScope(Dispatchers.Default).launch {
                PermissionManager.permissionUpdates().collect {
                    onPermissionChanged()
                }
            }
        }
    }

    override fun onInactive() {
        cancelJobs()
        super.onInactive()
    }

    // Once the permission is granted, both collectors are cancelled and later events are ignored;
    // while it is still not granted they keep running.
    fun onPermissionChanged() {
        recompute()
        if (isGranted()) {
            cancelJobs()
        }
    }

    fun cancelJobs() {
        requestJob?.cancel()
        stateJob?.cancel()
    }
}

fun createPermissionBindable(permission: String): PermissionBindable {
    return PermissionBindable(permission)
}
