/*
 * Describes how to download the CMS dynamic configuration JSON over HTTP. It supplies the base URI
 * from the current backend configuration with the file name appended, a local file under the
 * shared download root, a storage directory name, and the preference holding the last-modified
 * timestamp. Before a download is accepted, CMSContentValidator checks that the body builds a
 * DynamicConfiguration.
 */
package uk.co.obtenix.mybentley.cms.data

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.preferences.Preference
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.downloader.ContentValidator
import uk.co.obtenix.mybentley.util.downloader.HttpResourceDownload

/**
 * An action which downloads the Dynamic Configuration for the CMS.
 */
class LegacyDynamicConfigurationDownloadAction : HttpResourceDownload() {
	/** The name of the file to save the download as. */
	private val fileName = "dynamicconfiguration.json"
	/** The storage directory to use for this download action. */
	private val downloadName = "myBentley.qm.cms"

	/** The [ContentValidator]s that will validate the downloaded content. */
	override val validators: List<ContentValidator> =
		listOf(
			CMSContentValidator()
		)

	// region HttpResourceDownload

	/** The [Uri] to download from. */
	override val uri: Uri
		get() = backendUri.buildUpon().appendPath(fileName).build()
	/** The [File] to save the downloaded content to. */
	override suspend fun getLocalFile(): File = File("${filesDirPath}/${fileName}")
	/** The device storage location to store the downloaded content in. */
	override val localPath: String = downloadName
	/** The [Preference.OptionalString] to use for the last-modified timestamp. */
	override val lastModifiedPreference: Preference.OptionalString
		get() = Preferences.cmsLastModified

	// endregion

	// region Private

	/** Returns the backend URL to use when downloading. */
	private val backendUri: Uri
		get() = BackendManager.createBackendConfiguration().cmsBaseUrl

	/**
	 * Validates that the downloaded content can be parsed as a
	 * [DynamicConfiguration].
	 */
	private class CMSContentValidator : ContentValidator {
		/**
		 * Parsing runs on Dispatchers.Default, which keeps this JSON work off the caller's thread.
		 */
		override suspend fun validate(response: HttpResponse): ContentValidator.Result =
			withContext(Dispatchers.Default) {
					// The body must be a JSON object that both the DynamicConfiguration
					// constructor and DynamicConfiguration.fromJson accept. The built objects are
					// thrown away; only the absence of an exception decides the result.
					try {
						val jsonObject = response.jsonObject
						DynamicConfiguration(jsonObject)
						DynamicConfiguration.fromJson(jsonObject)

						ContentValidator.Result.Success
					} catch (e: UnrecognizedResponseException) {
						// Each catch turns its exception into a Failure carrying the exception's
						// text, while any other exception type propagates out of validate.
						ContentValidator.Result.Failure("The JSON content is invalid: $e")
					} catch (e: JSONException) {
						ContentValidator.Result.Failure("The JSON content could not be parsed as CMS Config: $e")
					}
			}
	}

	// endregion
}
