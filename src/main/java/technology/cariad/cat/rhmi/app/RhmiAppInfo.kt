/*
 * Reads an RHMI app bundle's Info.plist values for one vehicle and, for RHMI vehicles, produces
 * localized copies of its SCXML start files in a cache. The constructor does all the work in a
 * fixed order. It checks the context id, decides support from the vehicle's HMI list, picks a
 * locale and loads that locale's Localizable.strings into a translation map, translates the name
 * and description, and then resolves the start site and drawers. Locale selection stores the
 * localization path and language tag in fields that the later cache-path step reads. Localized
 * files are named from asset hashes plus the language tag, and existing ones are reused.
 */
package technology.cariad.cat.rhmi.app

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import java.io.File
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle

/**
 * Represents metadata and configuration details of a RHMI app bundle.
 *
 * @param appBundle the parsed bundle of the RHMI app.
 * @param vehicle the vehicle for which the app info is valid.
 * @property contextId the unique app identifier.
 * @property supported whether the app supports the specified vehicle HMI.
 * @property appName localized name of the app.
 * @property appDescription localized description of the app.
 * @property sortOrder app priority/order.
 * @property icon the app icon.
 * @property appCategory app category.
 * @property entryPoint the static app entry point.
 * @property dataUpdatePageSize the page size the app requests for data updates.
 * @property startSite the SCXML, including its checksum and signature.
 * @property startSiteDrawers the SCXML for the drawers.
 */
open class RhmiAppInfo(appBundle: RhmiAppBundle, vehicle: Vehicle) {

    /**
     * The unique app identifier.
     */
    val contextId: String

    /**
     * Whether the app supports the specified vehicle HMI.
     */
    val supported: Boolean

    /**
     * Localized name of the app.
     */
    val appName: String?

    /**
     * Localized description of the app.
     */
    val appDescription: String?

    /**
     * App priority/order.
     */
    val sortOrder: String?

    /**
     * The app icon.
     */
    val icon: RhmiIcon?

    /**
     * App category.
     */
    val appCategory: String?

    /**
     * The static app entry point.
     */
    val entryPoint: String?

    /**
     * The page size the app requests for data updates.
     */
    private val dataUpdatePageSize: Int?

    /**
     * The SCXML, including its checksum and signature.
     */
    val startSite: RhmiFileWithChecksumAndSignature?

    /**
     * The SCXML for the drawers.
     */
    val startSiteDrawers: String?

    /** Localization path (`.hmilocalization` path or `.lproj` fallback) for this bundle. */
    private var localizationPath: String? = null

    /** Parsed map containing keys and values from the localization files. */
    private var translations: Map<String, String>? = null

    /** The language tag of the selected locale, optionally with its country (e.g. `en-NZ`). */
    private var languageTag: String? = null

    /** Locale used for App metadata and SCXML localization. */
    var locale: Locale? = null
        /**
         * Written only by updateLocaleSettings during construction, so it is fixed once the
         * object exists; it stays null for non-RHMI or unsupported vehicles and when no
         * localization file is found.
         */
        private set

    /**
     * The order of these steps matters: updateLocaleSettings reads supported, the name and
     * description need the translations it loads, and the start-site steps need the localization
     * path and language tag it sets.
     */
    init {
        // A missing or blank ContextId makes construction fail, so every instance has a usable
        // identifier.
        contextId = appBundle.getInfoPlistString("ContextId")
            ?.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("ContextId is missing in Info.plist.")

        // The app counts as supported when the vehicle's SupportedVehicleHMI entry is an array
        // containing either the vehicle's hmiKey or the name of its hmiBase; a missing entry or a
        // non-array value gives false.
        supported = appBundle.lookupVehicleObject("SupportedVehicleHMI", vehicle)
            .let { it as? NSArray }
            ?.run { containsObject(vehicle.hmiKey) || containsObject(vehicle.hmiBase.name) }
            ?: false

        // Sets locale, languageTag, localizationPath and translations as side effects.
        updateLocaleSettings(appBundle, vehicle)

        // Placeholders in the name are replaced from the translation map chosen just above; with
        // no map (non-RHMI or unsupported vehicle) the result depends only on
        // substituteTranslations.
        appName = appBundle.getVehicleString("AppName", vehicle)
            .substituteTranslations(localizations = translations)

        appDescription = appBundle.getVehicleString("AppDescription", vehicle)
            .substituteTranslations(localizations = translations)

        // Kept as the raw plist string; nothing here converts it to a number.
        sortOrder = appBundle.getVehicleString("SortOrder", vehicle)

        // The icon is built from the bundle and the vehicle-specific IconFile path, which may be
        // null.
        icon = RhmiIcon.createFromBundle(
            appBundle = appBundle,
            iconPath = appBundle.getVehicleString("IconFile", vehicle),
        )

        appCategory = appBundle.getVehicleString("AppCategory", vehicle)
        entryPoint = appBundle.getVehicleString("EntryPoint", vehicle)
        // Only a value whose Java form is an Int is kept; any other type, or a missing key, leaves
        // the page size null.
        dataUpdatePageSize = appBundle.lookupVehicleObject("DataUpdatePageSize", vehicle)?.toJavaObject() as? Int

        // Start files are resolved only for supported vehicles that are not web apps; in that case
        // a missing StartSite makes the constructor throw.
        if (!vehicle.isWebApps && supported) {
            startSite = resolveStartSite(appBundle, vehicle)
            // Drawers are optional, so this can be null even when startSite was resolved.
            startSiteDrawers = resolveStartSiteDrawers(appBundle, vehicle)
        } else {
            startSite = null
            startSiteDrawers = null
        }
    }

    /**
     * Resolves the StartSite SCXML path, localizes it if needed, and builds its reference.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param vehicle the vehicle context for metadata lookups.
     * @return the resolved start site with optional localized file and signature metadata.
     * @throws IllegalArgumentException if StartSite is missing from Info.plist.
     */
    private fun resolveStartSite(appBundle: RhmiAppBundle, vehicle: Vehicle): RhmiFileWithChecksumAndSignature {
        // A blank StartSite is treated the same as a missing one.
        val startSitePath = appBundle.getVehicleString("StartSite", vehicle)
            ?.takeIf(String::isNotBlank)
        if (startSitePath == null) {
            throw IllegalArgumentException("StartSite not found in Info.plist")
        } else {
            val startSiteSignatureDict = appBundle.lookupVehicleObject("StartSiteSignature", vehicle)
                as? NSDictionary

            // Signature and version come from a nested dictionary, and either may be absent.
            var signature = startSiteSignatureDict?.plistString("Signature")
            var signatureVersion = startSiteSignatureDict?.plistString("SignatureVersion")
            // Signature data is only used when both values are present.
            if (signature.isNullOrBlank() || signatureVersion.isNullOrBlank()) {
                // Clearing both keeps the pair consistent: for example, a signature with a blank
                // version is passed on as no signature at all.
                signature = null
                signatureVersion = null
            }

            // The resolved URI string is the path that is read and localized, while the raw plist
            // path is used for hashing and for create.
            val startSiteAssetPath = appBundle.resolveUri(startSitePath).toString()
            // Only RHMI vehicles get a localized copy; other vehicles build the reference from the
            // bundle path with a null localized path.
            val startSiteScxml = if (vehicle.isRhmi) {
                val startSiteLocalizedFilePath = localizedFilePath(appBundle, scxmlFilPath = startSitePath)
                // The returned content is not used here; the call matters because it writes the
                // localized file at startSiteLocalizedFilePath when that file is not yet cached.
                localizeFile(
                    appBundle,
                    unlocalizedAssetsFilePath = startSiteAssetPath,
                    localizedFilePath = startSiteLocalizedFilePath,
                    translationMap = translations,
                )
                RhmiFileWithChecksumAndSignature.createWithSignature(appBundle, startSiteLocalizedFilePath, startSitePath, signature, signatureVersion)
            } else {
                RhmiFileWithChecksumAndSignature.createWithSignature(appBundle, null, startSitePath, signature, signatureVersion)
            }
            // A null result from create is reported with the same error as a missing StartSite, so
            // callers see one failure for both cases.
            return startSiteScxml ?: throw IllegalArgumentException("StartSite not found in Info.plist")
        }
    }

    /**
     * Resolves and localizes the drawers SCXML file, if configured.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param vehicle the vehicle context for metadata lookups.
     * @return the localized drawers SCXML content, or null when not configured.
     */
    private fun resolveStartSiteDrawers(appBundle: RhmiAppBundle, vehicle: Vehicle): String? {
        // With no StartSiteDrawers entry the result is null and no file is read or written.
        return appBundle.getVehicleString("StartSiteDrawers", vehicle)?.let { drawersUri ->
            val drawersAssetPath = appBundle.resolveUri(drawersUri).toString()
            // Uses the same cache naming as the start site, so the drawers file gets its own
            // hash-based name.
            val localizedFilePath = localizedFilePath(scxmlFilPath = drawersUri, appBundle = appBundle)
            // Unlike the start site, the localized content itself is returned; it is null if
            // localization failed.
            localizeFile(
                appBundle,
                unlocalizedAssetsFilePath = drawersAssetPath,
                localizedFilePath = localizedFilePath,
                translationMap = translations,
            )
        }
    }

    /**
     * Localizes [unlocalizedAssetsFilePath] if needed and returns the localized content.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param unlocalizedAssetsFilePath source file path inside the bundle.
     * @param localizedFilePath target path inside cache for localized content.
     * @param translationMap keys/values used for substitution.
     * @return localized file content, or null when localization fails or a path is invalid.
     */
    private fun localizeFile(
        appBundle: RhmiAppBundle,
        unlocalizedAssetsFilePath: String,
        localizedFilePath: String,
        translationMap: Map<String, String>?,
    ): String? {
        // A blank source path cannot be opened, so the method logs an error and returns null
        // before touching the file system.
        if (unlocalizedAssetsFilePath.isBlank()) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "localizeFileIfNeeded(): Invalid unlocalized file path $unlocalizedAssetsFilePath" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            return null
        }

        // Any exception while reading the cache or localizing is logged and turned into null, so
        // localization failures never leave this method as exceptions.
        return try {
            val localizedFile = File(localizedFilePath)
            // An existing file at the target path is treated as a cache hit and read back as UTF-8
            // without checking its age or content.
            if (localizedFile.exists()) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        {
                            "localizeFileIfNeeded(): Already localized " +
                                "$unlocalizedAssetsFilePath. -> " +
                                "Return cached ${localizedFile.name}."
                        },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                localizedFile.readText(Charsets.UTF_8)
            } else {
                // On a cache miss the asset is read, translated and written to localizedFile for
                // the next call.
                localizeAssetToFile(appBundle, unlocalizedAssetsFilePath, localizedFile, translationMap)
            }
        } catch (e: Exception) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "localizeFileIfNeeded(): Failed to create or access localized file at ${File(localizedFilePath).absoluteFile}." },
                    e,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            null
        }
    }

    /**
     * Builds a localized file path inside the cache directory.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param scxmlFilPath path to the SCXML file inside the app bundle.
     * @return a cache path that includes locale-specific file naming.
     */
    private fun localizedFilePath(appBundle: RhmiAppBundle, scxmlFilPath: String): String {
        // A blank path is returned unchanged, so the caller gets the same blank value back.
        val assetPath = scxmlFilPath.takeIf(String::isNotBlank)
        var filePath = assetPath ?: return scxmlFilPath

        // Each missing piece falls back to the original path: no localization path, no language
        // tag, no cache directory, or a hashing error all leave filePath as scxmlFilPath.
        localizationPath?.let { localizationPath2 ->
            languageTag?.let { selectedLanguageTag ->
                cacheDirCreateIfNeeded(appBundle.context)?.also { cacheDir ->
                    try {
                        // File name combines the asset hash, the localization file hash and the language tag
                        val bundleId = appBundle.getAssetHash(scxmlFilPath)
                        // The localization file's hash is part of the name, so a changed
                        // Localizable.strings gives a new file name and the old cached file is not
                        // reused.
                        val bundleLanguageHash = appBundle.getAssetHash(localizationPath2)
                        // For example, asset hash a1, localization hash b2, tag en-NZ and the path
                        // start.scxml give cacheDir/a1_b2_en-NZ.scxml.
                        filePath = "${cacheDir.absolutePath}/${bundleId}_${bundleLanguageHash}_$selectedLanguageTag.${File(scxmlFilPath).extension}"
                    } catch (e: Exception) {
                        // Errors are logged only; filePath keeps its earlier value, which is the
                        // unlocalized path.
                        LCCLog.log(
                            LogMessage(
                                "RHMIService",
                                LogLevel.Error,
                                { "localizedFilePath(): Unable to access assets file $scxmlFilPath or $localizationPath2." },
                                e,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name,
                            ),
                        )
                    }
                }
            }
        }

        // The result is either a cache path or the input path; callers cannot tell which one they
        // received.
        return filePath
    }

    /**
     * Returns the localized value for a given key.
     *
     * @param key the localization key.
     * @return the localized value, or null if not found.
     */
    fun getTranslation(key: String): String? = translations?.get(key)

    /**
     * Checks whether an asset can be opened in the given bundle.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param path the asset path to validate.
     * @return true if the asset exists and can be opened, false otherwise.
     */
    private fun canOpenAsset(appBundle: RhmiAppBundle, path: String): Boolean {
        // Opens the asset and closes it straight away just to test that it exists; any exception,
        // whatever its cause, counts as not openable.
        return try {
            appBundle.openAsset(path).use { }
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Resolves and caches the locale/translation/localization needed for this vehicle runtime.
     *
     * Priority order:
     * 1. The vehicle's locale.
     * 2. The vehicle's locale language.
     * 3. The system default locale.
     * 4. The system default locale language.
     * 5. The language of [Locale.US].
     *
     * @param appBundle the parsed app bundle.
     * @param vehicle the vehicle to determine the locale of the HMI.
     */
    private fun updateLocaleSettings(appBundle: RhmiAppBundle, vehicle: Vehicle) {
        // Non-RHMI or unsupported vehicles get no locale or translations, which also leaves the
        // start-site cache path unlocalized.
        if (!vehicle.isRhmi || !supported) {
            translations = null
            locale = null
            languageTag = null
            return
        }

        // Read once so that both system-locale checks use the same value.
        val currentLocale = Locale.getDefault()

        // First priority: vehicle locale, dropping the region if it is blank.
        vehicle.locale?.let { vehicleLocale ->
            val localizationPath = checkPathForLocale(
                appBundle,
                languageCode = vehicleLocale.language,
                countryCode = vehicleLocale.country
                    .takeIf(String::isNotBlank),
            )
            // A match for the full language and country sets the tag with its region; for example,
            // vehicle locale en_NZ with en-NZ.hmilocalization present gives languageTag en-NZ.
            if (localizationPath != null) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "updateLocaleSettings(): Using 'vehicle.locale = ${vehicle.locale}' for translation." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                this.locale = vehicleLocale
                this.languageTag = vehicleLocale.language
                // A locale without a country keeps a bare language tag, such as fr.
                if (!vehicleLocale.country.isNullOrBlank()) {
                    this.languageTag = "${this.languageTag}-${vehicleLocale.country}"
                }
                this.localizationPath = localizationPath
            } else {
                // Language-only fallback: for vehicle locale fr_CA with only fr.lproj in the
                // bundle, fr-CA.hmilocalization, fr-CA.lproj and fr.hmilocalization are tried and
                // fail, then fr.lproj matches.
                checkPathForLocale(appBundle, languageCode = vehicleLocale.language)
                    ?.let { localizationPath ->
                        LCCLog.log(
                            LogMessage(
                                "RHMIService",
                                LogLevel.Debug,
                                { "updateLocaleSettings(): Using 'vehicle.locale.language = ${vehicle.locale?.language}' for translation." },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name,
                            ),
                        )
                        // The full vehicle locale is kept even though only its language matched,
                        // so in the fr_CA example locale stays fr_CA while languageTag is fr.
                        this.locale = vehicleLocale
                        this.languageTag = vehicleLocale.language
                        this.localizationPath = localizationPath
                    }
            }
        }

        // Second priority: system default locale.
        if (localizationPath.isNullOrBlank()) {
            // This step runs only if the vehicle steps found nothing, including when the vehicle
            // has no locale, and it uses the same two-step country-then-language search.
            val localizationPath = checkPathForLocale(
                appBundle,
                languageCode = currentLocale.language,
                countryCode = currentLocale.country.takeIf(String::isNotBlank),
            )
            if (localizationPath != null) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "updateLocaleSettings(): Using 'currentLocale = $currentLocale' as fallback for translation." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                this.locale = currentLocale
                this.languageTag = currentLocale.language
                // Some default locales have an empty country; this check keeps the tag from ending
                // in a dangling hyphen.
                if (currentLocale.country.isNotBlank()) {
                    this.languageTag = "${this.languageTag}-${currentLocale.country}"
                }
                this.localizationPath = localizationPath
            } else {
                checkPathForLocale(appBundle, languageCode = currentLocale.language)?.let { localizationPath ->
                    LCCLog.log(
                        LogMessage(
                            "RHMIService",
                            LogLevel.Debug,
                            { "updateLocaleSettings(): Using 'currentLocale.language = ${currentLocale.language}' as fallback for translation." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        ),
                    )
                    this.locale = currentLocale
                    this.languageTag = currentLocale.language
                    this.localizationPath = localizationPath
                }
            }
        }

        // Third priority: fallback to US.
        if (localizationPath.isNullOrBlank()) {
            // The last resort searches by language only, so it looks for en.hmilocalization and
            // then en.lproj.
            checkPathForLocale(appBundle, languageCode = Locale.US.language)?.let { localizationPath ->
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "updateLocaleSettings(): Using 'Locale.US.language' as fallback for translation." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                this.locale = Locale.US
                this.languageTag = Locale.US.language
                // If even this fails, only a warning is logged; localizationPath stays null, so
                // translations become null and SCXML paths stay unlocalized.
                this.localizationPath = localizationPath
            } ?: logWarn("RHMIService", null) {
                "updateLocaleSettings(): Neither 'vehicle.locale = ${vehicle.locale}' nor 'currentLocale = $currentLocale' or 'Locale.US.language' couldn't be used for translation. " +
                    "-> Please check the Bundle for $contextId."
            }
        }

        // A parse failure also gives null translations, even though a locale and tag were set.
        translations = localizationPath?.let { parseLocalizationFile(appBundle, it) }
    }

    /**
     * Writes [localizedContent] to [localizedFile].
     *
     * @param localizedFile target file in cache.
     * @param localizedContent localized content to persist.
     */
    private fun writeLocalizedFile(localizedFile: File, localizedContent: String) {
        // Write errors are only logged, so the caller still returns the localized content and the
        // file is simply localized again on a later call.
        try {
            localizedFile.writeText(localizedContent, Charsets.UTF_8)
        } catch (e: Exception) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    {
                        "localizeFileIfNeeded(): Failed to write " +
                            "localized content to ${localizedFile.absoluteFile}."
                    },
                    e,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
        }
    }

    /**
     * Finds a matching localization file path for a language/country pair.
     *
     * Checks `.hmilocalization` first, then `.lproj` fallback.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param languageCode language code (`en`, `fr`, ...).
     * @param countryCode optional country code (`NZ`, `US`, ...).
     * @return the first usable localization path, or null when none exists.
     */
    private fun checkPathForLocale(
        appBundle: RhmiAppBundle,
        languageCode: String,
        countryCode: String? = null,
    ): String? {
        // The .hmilocalization folder takes priority over .lproj for the same language and
        // country.
        val primaryLocalizationPath = localizationFileName(languageCode, countryCode, "hmilocalization")
        if (canOpenAsset(appBundle, primaryLocalizationPath)) {
            return primaryLocalizationPath
        }

        // Fallback to .lproj when .hmilocalization is unavailable.
        val fallbackLocalizationPath = localizationFileName(languageCode, countryCode, "lproj")
        // Returns null only when neither folder's Localizable.strings can be opened.
        return if (canOpenAsset(appBundle, fallbackLocalizationPath)) fallbackLocalizationPath else null
    }

    /**
     * Reads the assets file and replaces string variables with matching localized content.
     * Writes the localized variant to [localizedFile].
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param unlocalizedAssetsFilePath source file path within the app bundle.
     * @param localizedFile destination file in cache.
     * @param translationMap key-value translation map.
     * @return the localized content, or null on failure.
     */
    private fun localizeAssetToFile(
        appBundle: RhmiAppBundle,
        unlocalizedAssetsFilePath: String,
        localizedFile: File,
        translationMap: Map<String, String>?,
    ): String? {
        return try {
            // The source is read as text, and the reader is closed by use even if translation
            // throws.
            appBundle.openAsset(unlocalizedAssetsFilePath).reader().use { reader ->
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "localizeFileIfNeeded(): Localizing file $unlocalizedAssetsFilePath to ${localizedFile.name}" },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    ),
                )
                // escapeXmlTags is true here, because the text goes into XML, unlike the name and
                // description translation in init, which uses the default.
                reader.readText().substituteTranslations(
                    localizations = translationMap,
                    escapeXmlTags = true,
                ).also { localizedContent ->
                    if (localizedContent != null) {
                        // A null result is neither written nor cached, so a later call tries
                        // again.
                        writeLocalizedFile(localizedFile, localizedContent)
                    }
                }
            }
        } catch (e: Exception) {
            // Opening or reading failures end up here and return null; failures while writing are
            // already handled inside writeLocalizedFile.
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    {
                        "localizeFileIfNeeded(): Failed to  access " +
                            "unlocalized file at $unlocalizedAssetsFilePath."
                    },
                    e,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            null
        }
    }

    /**
     * Parses a localization file into a map.
     *
     * Line format expected is `"key" = "value";`.
     *
     * @param appBundle the parsed RHMI app bundle.
     * @param locationFilePath path to the localization file in the bundle.
     * @return map containing parsed translations, or null when parsing fails!
     */
    private fun parseLocalizationFile(
        appBundle: RhmiAppBundle,
        locationFilePath: String,
    ): Map<String, String>? {
        return try {
            // The whole file is read line by line into a new map, so a failure at any line
            // discards all entries and returns null.
            appBundle.openAsset(locationFilePath).bufferedReader().use { reader ->
                val localizationMap = mutableMapOf<String, String>()
                var line: String?
                val pattern = Pattern.compile("\"(.*?)\" = \"(.*?)\";.*")
                // readLine returns null at the end of the stream, which ends the loop.
                while (reader.readLine().also { line = it } != null) {
                    parseLocalizationLine(pattern, localizationMap, line)
                }
                // Lines that do not match, such as comments or entries with leading spaces, are
                // skipped, and a later duplicate key overwrites the earlier one.
                localizationMap
            }
        } catch (e: Exception) {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Error,
                    { "loadLocalizations(): Unable to load localizations from $locationFilePath." },
                    e,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                ),
            )
            null
        }
    }

    /**
     * Helpers that use no instance state and need only their arguments.
     */
    companion object {
        /**
         * Parses one `"key" = "value";` line and adds it to [map].
         *
         * @param pattern compiled regex matching localization entries.
         * @param map destination mutable map.
         * @param line raw line read from localization file.
         */
        private fun parseLocalizationLine(
            pattern: Pattern,
            map: MutableMap<String, String>,
            line: String?,
        ) {
            // Blank lines are skipped without running the regex.
            if (line.isNullOrBlank()) return
            val matcher: Matcher = pattern.matcher(line)
            // matches() requires the whole line to fit the pattern, so the line must start with a
            // quote.
            if (matcher.matches()) {
                // Safely extract and store key and value
                val key = matcher.group(1) ?: return
                // For the line "q" = "say \"hi\""; the lazy value group stops at the closing quote
                // before the semicolon, capturing say \"hi\", which becomes say "hi" once the
                // escaped quotes are undone.
                val value = matcher.group(2) ?: ""

                // Add the key-value pair to the map. Unescape quotes.
                map[key] = value.replace("\\\"", "\"")
            }
        }

        /**
         * Builds the localization file name for the locale path format of RHMI.
         *
         * @param languageCode language code (`en`, ...).
         * @param countryCode optional country code (`NZ`, `US`, ...).
         * @param extension file extension (`hmilocalization`, `lproj`).
         * @return fully qualified localization file path.
         */
        private fun localizationFileName(languageCode: String, countryCode: String?, extension: String) = if (countryCode != null) {
            "$languageCode-$countryCode.$extension/Localizable.strings"
        } else {
            "$languageCode.$extension/Localizable.strings"
        }
    }
}
