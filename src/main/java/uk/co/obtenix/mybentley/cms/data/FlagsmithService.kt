/*
 * Keeps a list of feature flags fetched through the Flagsmith SDK. The list starts from a JSON
 * cache on disk and is written back through persist. At construction, the object persisted under
 * "flagsmith_service" is read once into cachedFlags, which becomes the starting value of
 * flagsLoadable. refreshNode then reloads that loadable once it is older than an hour, but only
 * while the debug preference allows. Each load calls getFeatureFlags, which turns the SDK's
 * callback into a suspending Result, and reset deletes the persisted JSON and swaps in a fresh SDK
 * instance.
 */
package uk.co.obtenix.mybentley.cms.data

import android.content.Context
import com.flagsmith.Flagsmith
import org.json.JSONObject
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.cms.data.model.FlagID
import uk.co.obtenix.mybentley.cms.data.model.FlagsmithFlag
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.errorhandling.CMSError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createPersistenceDelegatingSuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultListWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

/**
 * Service for loading the feature flags from Flagsmith.
 */
class FlagsmithService : RefreshableService, RefreshTreeNodeDelegate, PersistenceDelegate {

	// region Service

	override val serviceId: String = "flagsmith_service"
	/**
	 * Always true, so the service is never switched off at this level.
	 */
	override val isAvailable: Boolean = true

	// endregion

	/**
	 * The cached JSON from persistent storage.
	 */
	private val _cachedJSON: JSONObject? =
		PersistenceHelper.restoreJSONObject(ApplicationContextProvider.applicationContext, "flagsmith_service")

	/**
	 * The cached flags.
	 */
	val cachedFlags: LoadableResult<List<Any>>? =
		_cachedJSON
			?.getLoadableResultListWithDelegate("flagsmith_flags") {
					// Each element of the stored array is rebuilt through FlagsmithFlag.fromJson,
					// so the persisted form must match what fromJson reads.
					FlagsmithFlag.fromJson(it)
			}

	// region PersistenceDelegate

	override fun persist() {
		// Writes under the same file key and "flagsmith_flags" entry that cachedFlags reads at
		// construction, so the two names must change together or the cache will not be found on
		// the next start.
		PersistenceHelper.persistJSONObject(applicationContext, "flagsmith_service") {
			JSONObject().also {
				it.putListLoadableResult(flagsLoadable.toLoadableResult(), "flagsmith_flags")
			}
		}
	}

	// endregion

	// region Public API

	/**
	 * A [Loadable] of [FlagsmithFlag].
	 */
	val flagsLoadable: SuspendLoadable<List<FlagsmithFlag>, SDKError> =
		createPersistenceDelegatingSuspendLoadable(
			debugDescription = "Flagsmith Flags",
			initialLoadableResult = cachedFlags,
			persistenceDelegate = this
		) {
			// If no SDK instance exists, the safe call yields null and the load ends in a failure
			// without calling the SDK.
			flagsmith?.getFeatureFlags() ?: Failure(CMSError.FeatureFlagLoadingFailed("Flagsmith instance was null."))
		}

	/**
	 * The nodes which can refresh the feature flags.
	 */
	override val refreshNode: RefreshTreeNode =
		createSuspendLoadableNode(
			suspendLoadable = flagsLoadable,
			stalenessTimeout = StalenessTimeout.ONE_HOUR,
			refreshTask = RefreshTask.CMSTask,
			affectedVehicle = AffectedVehicle.None,
			refreshCondition = {
				ConditionResult.forCondition(
					"Flagsmith Refresh not enabled",
					Preferences.Debug.flagsmithRefreshEnabled.value
				)
			}
		)

	// endregion

	// region Private

	/**
	 * The [Flagsmith] SDK instance. Instance can be [reset].
	 */
	private var flagsmith: Flagsmith? = null

	/**
	 * Creates the [Flagsmith] SDK instance.
	 */
	private fun createFlagsmith(context: Context) {
		// The environment key comes from a freshly created backend configuration each time, so an
		// instance built by reset uses whatever backend is current at that moment.
		flagsmith = Flagsmith(
			BackendManager.createBackendConfiguration().flagsmithEnvironmentKey,
			context = context
		)
	}

	/**
	 * Makes an asynchronous request to retrieve all the feature flags
	 * and maps them to [FlagsmithFlag]s, skipping flags with an unknown [FlagID].
	 */
	private suspend fun Flagsmith?.getFeatureFlags(): Result<List<FlagsmithFlag>, SDKError> =
		suspendCoroutine { continuation ->

			// If the Flagsmith instance is null, then we have a problem.
			if (this == null) {
				// Resumes at once with a failure so the suspended caller is not left waiting.
				continuation.resume(
					Failure(CMSError.FeatureFlagLoadingFailed("getFeatureFlags(): Error loading Flagsmith feature flags."))
				)
			}

			// Make an API call to retrieve all flags.
			else {
				// The SDK answers through a callback, and the continuation is resumed exactly once
				// inside it; suspendCoroutine throws if resumed twice and the caller hangs if it
				// is never resumed.
				this.getFeatureFlags { result ->

					// Parse the flags and process the result.
					val flagResult: Result<List<FlagsmithFlag>, SDKError> =
						if (result.isSuccess) {
							// getOrThrow cannot throw here because isSuccess was checked first.
							// mapNotNull drops flags whose identifier has no FlagID match, so four
							// flags with one unknown identifier give a list of three.
							val flags = result.getOrThrow()
								.mapNotNull { flg ->
									FlagID[flg.feature.name]?.let { id ->
										FlagsmithFlag(id, flg.enabled, flg.featureStateValue.toString())
									}
								}
							Success(flags)
						} else {
							// Every unsuccessful SDK result becomes the same CMSError with a fixed
							// message.
							Failure(CMSError.FeatureFlagLoadingFailed("getFeatureFlags() result: Error loading Flagsmith feature flags."))
						}

					// Resume execution.
					continuation.resume(flagResult)
				}
			}
		}

	/**
	 * Resets the cached flags by removing the persisted cache and
	 * recreates the [Flagsmith] SDK instance.
	 */
	fun reset() {
		// Only the disk copy is removed; cachedFlags and the current value of flagsLoadable were
		// built earlier and are not touched here.
		PersistenceHelper.removeJSONObject(applicationContext, "flagsmith_service")
		// Cleared first so that, if building the new instance throws, later loads report a missing
		// instance instead of using the old one.
		this.flagsmith = null
		this.createFlagsmith(ApplicationContextProvider.applicationContext)
	}

	// endregion

	companion object {}

	/**
	 * This block must stay below the flagsmith declaration, because Kotlin runs property
	 * initializers and init blocks in source order. If it ran earlier, the "= null" initializer
	 * would overwrite the instance it creates.
	 */
	init {
		createFlagsmith(ApplicationContextProvider.applicationContext)
	}
}
