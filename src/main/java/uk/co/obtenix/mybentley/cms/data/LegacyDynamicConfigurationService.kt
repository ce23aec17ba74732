/*
 * Keeps the app's dynamic configuration from the legacy CMS: a JSON file that
 * LegacyDynamicConfigurationDownloadAction downloads from the CMS backend. cmsTaskLoadable holds
 * the configuration read from the last downloaded file, or an empty configuration while there is
 * none. The refresh node downloads the file again once it is older than an hour (a forced refresh
 * downloads it whatever the server's last-modified date), writes it and reads it back. reset
 * forgets the file's last-modified date and the configuration read from it.
 */
package uk.co.obtenix.mybentley.cms.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableWithDate
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromFile
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createDatedRefreshNode
import java.time.Instant

/**
 * Service for the dynamic configuration of the legacy CMS.
 */
class LegacyDynamicConfigurationService : RefreshableService, RefreshTreeNodeDelegate {

	/**
	 * The configuration read from the downloaded file, as a value and as a bindable of it.
	 */
	class CMSTaskLoadable(initialValue: DynamicConfiguration) {
		val valueBindable: MutableBindable<DynamicConfiguration> = mutableBindableOf(initialValue)

		val value: DynamicConfiguration
			get() = valueBindable.value
	}

	override val serviceId: String = "legacy_dynamic_configuration_service"

	override val isAvailable: Boolean = true

	private val downloadAction = LegacyDynamicConfigurationDownloadAction()

	val cmsTaskLoadable = CMSTaskLoadable(DynamicConfiguration())

	private val refreshable = object : RefreshableWithDate {
		override var lastUpdated: Instant? = null

		override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult =
			when (val result = downloadAction.execute(BackendManager.httpClient, refreshTrigger == RefreshTrigger.Forced)) {
				is Success -> {
					// A null action means the file on the device is still current.
					result.result?.invoke()
					readConfiguration()
					lastUpdated = Instant.now()
					RefreshResult.Success()
				}
				is Failure -> RefreshResult.Fail(result.error)
			}
	}

	override val refreshNode: RefreshTreeNode =
		createDatedRefreshNode(
			"Legacy CMS",
			refreshable,
			StalenessTimeout.ONE_HOUR,
			RefreshTask.CMSTask,
			AffectedVehicle.None
		)

	/**
	 * Reads the downloaded file; a missing or unreadable file leaves the configuration as it is.
	 */
	private suspend fun readConfiguration() {
		downloadAction.getLocalFile().loadJsonObjectFromFile()?.let {
			cmsTaskLoadable.valueBindable.value = DynamicConfiguration(it)
		}
	}

	fun reset() {
		downloadAction.clearLastModified()
		refreshable.lastUpdated = null
		cmsTaskLoadable.valueBindable.value = DynamicConfiguration()
	}
}
