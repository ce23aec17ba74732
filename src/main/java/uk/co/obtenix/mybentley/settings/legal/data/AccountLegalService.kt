/*
 * Loads the account's legal documents and a VTS terms-and-conditions file, and exposes both as
 * loadables refreshed by one compound refresh node. For the legal documents, the market region
 * picks the branch. The South Korea branch builds document URLs from consentV1IdkURL. Every other
 * region asks LegalService for each App and IDK document type at once, then downloads the first
 * entry of each response. Each branch gathers its errors into a list, and only the first error
 * becomes the loadable's Failure. Companion functions supply the market and locale identifiers
 * sent with the requests.
 */
package uk.co.obtenix.mybentley.settings.legal.data

import android.net.Uri
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.bentleyconnector.legals.LegalService
import java.io.File
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.backend.BentleyConnector
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.CHINA
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.GERMANY
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.GREAT_BRITAIN
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.HONKONG
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.SOUTH_KOREA
import uk.co.obtenix.mybentley.settings.legal.data.AppLegalLocaleIdentifiers.TAIWAN
import uk.co.obtenix.mybentley.settings.legal.toUrlObject
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.downloader.legal.LegacyFileResources
import uk.co.obtenix.mybentley.util.downloader.legal.LegalFileDownloader
import uk.co.obtenix.mybentley.util.downloader.legal.URLObject
import uk.co.obtenix.mybentley.util.kotlin.appendPathSegments
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank
import uk.co.obtenix.mybentley.util.kotlin.replaceFile
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.suspendLoadable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithRefreshableRoles

/**
 * The instance passes itself as the client of the verified refresh node, so it serves as both the
 * service and that node's delegate.
 */
class AccountLegalService(
    private val legalService: LegalService,
    private val bentleyConnector: BentleyConnector,
    private val consentV1IdkURL: Uri,
) : RefreshableService, RefreshTreeNodeDelegate {

    override val isAvailable: Boolean = true

    override val serviceId = "accountLegalService"

    /**
     * The result carries only Unit because the downloader writes the documents to files instead of
     * returning them.
     */
    private val legalDocumentsLoadable = suspendLoadable<Unit>(
        "AccountLegalDocumentsLoadable",
        null,
    ) {
        loadLegalDocumentsForRegion()
    }

    private val vtsTermsLoadable = suspendLoadable<File>(
        "vtsTermsAndConditionsLoadable",
        null,
    ) {
        loadVTSTermsAndConditions()
    }

    /**
     * Both nodes refresh in parallel and go stale after one day. The VTS node also checks
     * hasVehicleInAccount before a triggered reload, and a false check reports the given message
     * instead of loading.
     */
    private val refreshTreeNode = compoundNode(
        "AccountLegalService",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        createSuspendLoadableNode(
            suspendLoadable = legalDocumentsLoadable,
            stalenessTimeout = StalenessTimeout.ONE_DAY,
            refreshTask = RefreshTask.LegalDocuments,
            affectedVehicle = AffectedVehicle.None,
        ),
        createSuspendLoadableNode(
            suspendLoadable = vtsTermsLoadable,
            stalenessTimeout = StalenessTimeout.ONE_DAY,
            refreshTask = RefreshTask.VTSTermsAndConditions,
            affectedVehicle = AffectedVehicle.None,
            refreshCondition = {
                ConditionResult.forCondition("Reload VTSTermsAndConditions is not allowed", hasVehicleInAccount())
            },
        ),
    )

    override val refreshNode: RefreshTreeNode get() = refreshTreeNode

    fun getLegalDocumentsLoadable() =
        legalDocumentsLoadable

    private fun hasVehicleInAccount(): Boolean =
        when {
            // A China build always counts as having no vehicle. Otherwise, a missing
            // account, vehicle manager or vehicle list falls through the elvis to false.
            BentleyApplication.isChina -> false

            else -> LoginManager.currentUserAccount
                ?.vehicleManager
                ?.vehicles
                ?.anyVehicleWithRefreshableRoles() ?: false
        }

    /**
     * The error list is ordered: App request failures, then IDK request failures, then download
     * errors. For example, if one IDK request and two downloads fail, only the IDK error is
     * returned. An empty list becomes Success(Unit).
     */
    private suspend fun loadLegalDocumentsForRegion(): Result<Unit, SDKError> =
        if (MarketRegionManager.isSouthKorea()) {
            loadSKLegalDocuments()
        } else {
            loadRoWChinaLegalDocuments()
        }.firstOrNull()?.let { error ->
            Failure(error)
        } ?: Success(Unit)

    private suspend fun loadRoWChinaLegalDocuments(): List<SDKError> = coroutineScope {
        // Start AppLegalDocuments requests in parallel
        val appDocumentRequests = LegalDocumentType.AppLegalDocumentType.appLegalDocumentTypes.associateWith {
            // Each async starts right away, so every request runs concurrently inside the
            // coroutineScope. The awaits below only wait for results and never delay a request's
            // start.
            async {
                legalService.getLegalDocuments(
                    countryCode = getMarketLocaleIdentifier(),
                    language = getLegalLocaleIdentifier(),
                    documentType = it,
                )
            }
        }
        // The market identifier is the same as for the App documents. Only the locale is fixed.
        val idkDocumentRequests = LegalDocumentType.IDKLegalDocumentType.idkLegalDocumentTypes.associateWith {
            async {
                // IDK documents are always requested with the German locale
                legalService.getLegalDocuments(
                    countryCode = getMarketLocaleIdentifier(),
                    language = GERMANY.languageCode,
                    documentType = it,
                )
            }
        }

        // Collate AppLegalDocument request responses (semi-concurrent)
        val responses = (appDocumentRequests.toList() + idkDocumentRequests.toList())
            .map { (type, request) ->
                type to request.await()
            }
        // Only the first document of each successful response is turned into a URL object. A
        // failed response or an empty list adds nothing for that type. The type is passed along so
        // the object knows which document it is.
        val appDocuments = responses.mapNotNull { (type, result) ->
            result.getResultOrNull()?.firstOrNull()?.toUrlObject(type = type)
        }
        // Download all files
        val downloadResult = LegalFileDownloader.download(appDocuments)

        // Get any failed responses
        val appDocumentFailures = responses.mapNotNull { (_, result) ->
            result as? Failure<*, *>
        }
        // A download that fully succeeds has no error value, so it contributes an empty map.
        // Entries with null values are skipped below.
        val downloadErrors = downloadResult.getErrorOrNull() ?: emptyMap()

        // Get errors
        appDocumentFailures.map { it.error as BentleyError } + downloadErrors.mapNotNull { it.value }
    }

    private suspend fun loadSKLegalDocuments(): List<SDKError> = coroutineScope {
        // Each URL is consentV1IdkURL followed by the South Korea country code, the language code,
        // the document id and "latest/html". The target file is chosen by the same document id.
        val skDocuments = LegalDocumentType.SouthKoreaLegalDocumentType.southKoreaLegalDocumentTypes.associateWith { type ->
            consentV1IdkURL.appendPathSegments(
                SOUTH_KOREA.countryCode,
                SOUTH_KOREA.languageCode,
                type.documentId,
                "latest/html"
            )
        }.toList().map { (type, uri) ->
            URLObject(
                identifier = type.documentId,
                url = uri,
                destinationFile = LegacyFileResources.fileResource(type.documentId),
            )
        }

        // This branch makes no LegalService calls, so download errors are the only errors it can
        // report.
        val downloadResult = LegalFileDownloader.download(skDocuments)

        (downloadResult.getErrorOrNull() ?: emptyMap()).mapNotNull { it.value }
    }

    /**
     * The file is rebuilt under the cache directory on every load, so each successful refresh
     * overwrites the previous copy.
     */
    suspend fun loadVTSTermsAndConditions(): Result<File, BentleyError> {
        val cacheFolder = File(
            ApplicationContextProvider.applicationContext.cacheDir,
            "vts_cache"
        ).apply {
            // The mkdir result is ignored, so an existing folder is reused without error.
            mkdir()
        }
        val file = File(cacheFolder, "terms_and_conditions.html")
        file.replaceFile()

        val guid = "TERMS_AND_CONDITIONS"
        // The language comes from the VTS registration default language rather than the device
        // locale, so these terms can differ in language from the other legal documents.
        val language = VTSRegistrationViewModel.run {
            getDefaultLanguage().item.locale.localeToString()
        }

        // fetchAgreement returns null on success, and then the populated file is returned. Any
        // returned error becomes the Failure.
        return bentleyConnector.fetchAgreement(guid, language, file)?.let { error ->
            Failure(error as BentleyError)
        } ?: Success(file)
    }

    companion object {

        /**
         * For a China build, a device language equal to CHINA.languageCode returns
         * CHINA.countryCode, and any other language returns GREAT_BRITAIN.languageCode. A
         * non-China build always returns the lowercased GREAT_BRITAIN.countryCode, whatever
         * the device locale.
         */
        fun getLegalLocaleIdentifier(): String =
            if (BentleyApplication.isChina) {
                when (Locale.getDefault().language) {
                    CHINA.languageCode -> CHINA.countryCode
                    else -> GREAT_BRITAIN.languageCode
                }
            } else {
                GREAT_BRITAIN.countryCode.lowercase()
            }

        /**
         * A China build uses the market language code only when it equals CHINA's, and
         * otherwise uses GREAT_BRITAIN's. A non-China build uses the device locale only
         * when the debug flag is on and the device language is Chinese. Otherwise it uses the
         * market language code, falling back to GREAT_BRITAIN's when that code is blank.
         */
        fun getMarketLocaleIdentifier(): String =
            if (BentleyApplication.isChina) {
                MarketRegionManager.getLanguageCode().takeIf { it == CHINA.languageCode }
                    ?: GREAT_BRITAIN.languageCode
            } else {
                Locale.getDefault().let { locale ->
                    when {
                        Preferences.Debug.chineseLocaleMarketEnabled.value && locale.language == CHINA.languageCode ->
                            locale.toLocaleIdentifier()

                        else ->
                            MarketRegionManager.getLanguageCode().nullIfBlank()
                                ?: GREAT_BRITAIN.languageCode
                    }
                }
            }

        /**
         * The country is uppercased first so a lowercase region still matches. A TAIWAN or HONKONG
         * country maps to that entry's language code, and any other country gives CHINA's language
         * and country codes joined by a hyphen.
         */
        private fun Locale.toLocaleIdentifier() =
            when (country.uppercase()) {
                TAIWAN.countryCode -> TAIWAN.languageCode
                HONKONG.countryCode -> HONKONG.languageCode
                else -> "${CHINA.languageCode}-${CHINA.countryCode}"
            }
    }
}
