/*
 * Keeps saved, favourite and recent destinations in two places: a local Room database, reached
 * through the RHMI repository, and a PoiSync-backed repository. The repository used is picked on
 * each call from whether sync is currently available. Construction, and each later change of that
 * availability, fills the repository list with the local store when a MIB2 vehicle is present. A
 * background coroutine then connects PoiSync, uploads local destinations once and copies PoiSync
 * data back down. Mutating calls walk that list
 * in order and count success only from its last entry. Every change is announced on a shared flow
 * that replays the latest action, and all coroutines run in a supervisor scope on the default
 * dispatcher.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.Room
import de.ixmevex.bindables.observe
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.errorSdkError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.Destination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.hasTagType
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.MyDestinationsRepository
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.RHMIMyDestinationsRepository
import uk.co.obtenix.mybentley.vehicle.isMib2Vehicle

/**
 * Key of the persisted boolean that marks the upload of local destinations to PoiSync as complete;
 * once it reads true, migrateToPoiSync returns at once.
 */
private const val MY_DESTINATION_MIGRATION_SUCCESS = "DestinationMigrationSuccessful"

/**
 * The service's vehicle manager and its availability bindable decide which repositories are listed
 * and which one is active.
 */
class MyDestinationManager(private val poiSyncService: PoiSyncService) : CoroutineScope {
    /**
     * The getter reads job on every access; job is already set when the init block launches work,
     * because property initializers run in declaration order before it.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others or the scope.
     */
    private val job = SupervisorJob()

    /**
     * Built on first use of database.value, which only happens when the RHMI repository is
     * created.
     */
    private val database: Lazy<MyDestinationDatabase> = lazy { createDatabase() }
    /**
     * Because this runs lazily, the migration fields declared below are already initialized when
     * it reads them. The three steps chain versions 1 to 4, so a file at any older version is
     * brought forward one step at a time.
     */
    private fun createDatabase(): MyDestinationDatabase {
        return Room.databaseBuilder(
            ApplicationContextProvider.applicationContext,
            MyDestinationDatabase::class.java,
            "myDestinations"
        ).addMigrations(
            migration12,
            migration23,
            migration34
        )
            .build()
    }

    /**
     * Version 1 to 2: an added NOT NULL column needs a default, so existing rows in
     * otherDestinations get one.
     */
    private val migration12 = object :
        Migration(
            1,
            2
        ) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE otherDestinations ADD COLUMN uniqueId TEXT NOT NULL DEFAULT ''")
        }
    }

    private val migration23 = object :
        Migration(
            2,
            3
        ) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets this step succeed even if the table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS `hereDestinations` (`uniqueId` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `streetName` TEXT, `zip` TEXT, `city` TEXT, `country` TEXT, `formattedAddress` TEXT, `location` TEXT NOT NULL, `foreignPlaceId` TEXT, `rowId` INTEGER, PRIMARY KEY(`uniqueId`))")
        }
    }

    private val migration34 = object :
        Migration(
            3,
            4
        ) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // An application-wide flag chooses between rebuilding the table with the new column
            // set and a plain rename.
            if (BentleyApplication.shouldRebuildPoiSyncTable()) {
                // Rebuild path: create the wider table, copy only the columns named in the INSERT,
                // then drop the old table; columns left out of that list, including the new ones,
                // are null in copied rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS `poiSyncDestinations` (`uniqueId` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `streetName` TEXT, `zip` TEXT, `city` TEXT, `country` TEXT, `phoneNumber` TEXT, `houseNumber` TEXT, `district` TEXT, `state` TEXT, `favouriteTypes` TEXT, `rowId` INTEGER, PRIMARY KEY(`uniqueId`))")
                db.execSQL("INSERT INTO poiSyncDestinations (uniqueId, title, lat, long, streetName, zip, city, country, rowId) SELECT uniqueId, title, lat, long, streetName, zip, city, country, rowId FROM hereDestinations")
                db.execSQL("DROP TABLE hereDestinations")
            } else {
                // Rename path: the table keeps its old columns and rows unchanged under the new
                // name.
                db.execSQL("ALTER TABLE `hereDestinations` RENAME TO `poiSyncDestinations`")
            }
        }
    }

    /**
     * replay = 1 hands the most recent action to a collector that subscribes late; earlier actions
     * are not replayed.
     */
    private val actionFlow = MutableSharedFlow<DestinationManagerAction>(replay = 1)
    val actions = actionFlow.asSharedFlow()

    /**
     * Iteration order matters: the mutating methods treat the last entry as the one whose success
     * counts, so RHMI (if added) comes first and PoiSync is appended later from a coroutine.
     */
    private val repositories: Lazy<MutableList<MyDestinationsRepository>> =
        lazy { createRepositoryList() }

    private fun createRepositoryList(): MutableList<MyDestinationsRepository> = CopyOnWriteArrayList()

    private val rhmiRepository: Lazy<RHMIMyDestinationsRepository> =
        lazy { createRhmiRepository() }

    private fun createRhmiRepository() = RHMIMyDestinationsRepository(database.value)

    private val poiSyncRepository: Lazy<PoiSyncRepository> = lazy { createPoiSyncRepository() }

    private fun createPoiSyncRepository() = PoiSyncRepository(poiSyncService)

    /**
     * Evaluated on every access, not cached, so reads switch between PoiSync (bindable true) and
     * RHMI (false) as availability changes.
     */
    private val activeRepository: MyDestinationsRepository
        get() {
            return if (poiSyncService.syncAvailableBindable.value) {
                poiSyncRepository.value
            } else {
                rhmiRepository.value
            }
        }

    init {
        // Add connectors to repositories list
        initRepositories()
        // The account, and this manager with it, is built before its vehicles load, so the list is
        // built again whenever they (or the toggle) change whether sync is available. The bindable
        // tells of every change of the vehicles, also of those that leave it as it was.
        var syncAvailable = poiSyncService.syncAvailableBindable.value
        poiSyncService.syncAvailableBindable.observe {
            if (poiSyncService.syncAvailableBindable.value != syncAvailable) {
                syncAvailable = !syncAvailable
                initRepositories()
            }
        }
    }

    private fun initRepositories() {
        synchronized(repositories.value) {
            // Clearing first keeps entries from being added twice if this runs again.
            repositories.value.clear()

            // With a null vehicle list or no MIB2 vehicle, RHMI stays out of the list, though other
            // methods still call it directly.
            poiSyncService.vehicleManager.vehicles?.let {
                if (it.isMib2Vehicle) {
                    repositories.value.add(rhmiRepository.value)
                }
            }
        }

        // The constructor returns without waiting; until this coroutine finishes, the list may
        // hold only RHMI or nothing, so list-based calls see fewer repositories. The availability is
        // read now: a coroutine of an earlier rebuild that ran late would otherwise add PoiSync too.
        val syncAvailable = poiSyncService.syncAvailableBindable.value
        launch(Dispatchers.Default) {
            if (syncAvailable) {
                // Connect before listing PoiSync and before migrating, so both steps talk to a
                // connected service; migration runs before saveHereInDB so local destinations are
                // uploaded before PoiSync data is copied back down.
                connectToPoiSync()
                synchronized(repositories.value) {
                    if (poiSyncRepository.value !in repositories.value) repositories.value.add(poiSyncRepository.value)
                }

                migrateToPoiSync()
                saveHereInDB()
            }
        }
    }

    private fun connectToPoiSync() {
        L.logDebug { "Connect to poiSyncService" }
        poiSyncService.connect()
    }

    /**
     * Favorite section
     */
    fun getFavorites(): List<Destination> {
        L.logDebug { "loadAllFavorites() called" }

        // A failure is logged and becomes an empty list, so callers cannot tell an error from
        // having no favourites.
        return when (val result = activeRepository.getFavorites()) {
            is Success -> result.result

            is Failure -> {
                L.errorSdkError(result.error) { "error loading favorites" }
                listOf()
            }
        }
    }

    /**
     * The favourite with the destination's id or of its place (the same title and position): a card
     * opened from a contact's, an event's or a searched place's own row has a destination of its
     * own, with another id.
     */
    private fun favoriteOf(destination: Destination): Destination? =
        getFavorites().firstOrNull { it.id == destination.id || it.latitude == destination.latitude && it.longitude == destination.longitude && it.title == destination.title }

    fun isFavorite(destination: Destination): Boolean = favoriteOf(destination) != null

    fun isDestinationSaved(destination: Destination): Boolean {
        // Use rhmiRepository instead of activeRepository
        val containsDestination = containsDestination(destination)
        // A PoiSync destination found locally must also pass hasTagType to count as saved; any
        // other type only needs to exist.
        return if (containsDestination && destination is PoiSyncDestination) {
            destination.hasTagType()
        } else {
            containsDestination
        }
    }

    fun containsDestination(destination: Destination): Boolean {
        // Always checks the local store; a failed lookup is treated as not found.
        return when (val result = rhmiRepository.value.checkIfDestinationExists(destination)) {
            is Success -> result.result
            is Failure -> {
                L.errorSdkError(result.error) { "error checking if destination exists" }
                false
            }

        }
    }

    /**
     * Destinations section
     */
    fun deleteDestination(destination: Destination): SDKError? {
        L.logDebug {
            "deleteMyDestination() called with: destination = [$destination]"
        }

        val errors = mutableListOf<SDKError>()

        // Only a true result from the last repository ends the call with an emitted
        // DestinationDeleted and a null return. With [RHMI, PoiSync], true from RHMI is passed
        // over and the loop goes on; true from PoiSync returns null. Failures are collected and
        // the loop continues.
        repositories.value.forEach { repository ->
            when (val result = repository.removeFavorites(destination)) {
                is Success -> {
                    if (result.result && repositories.value.last() == repository) {
                        emitDestinationManagerAction(DestinationManagerAction.DestinationDeleted(destination))
                        return null
                    }
                }

                is Failure -> {
                    errors.add(result.error)
                    L.errorSdkError(result.error) { "error removing destination: $destination" }
                }

            }
        }

        // Without a last-repository success, returns the first collected error, or a generic
        // Failed error when every result was a false Success or the list was empty.
        return errors.firstOrNull() ?: PoiSyncConnectorError.Failed("Error removing destination: $destination")
    }

    fun deleteFavorite(destination: Destination): SDKError? {
        L.logDebug { "deleteFavorite() called with: destination = [$destination]" }

        val errors = mutableListOf<SDKError>()
        // The favourite saved for the place is deleted, also from a card opened from the place's own row.
        val favorite = favoriteOf(destination) ?: destination

        // Same rule as deleteDestination: success is counted only from the last listed repository,
        // and errors otherwise fall back to a generic Failed.
        repositories.value.forEach { repository ->
            when (val result = repository.removeFavorite(favorite)) {
                is Success -> {
                    if (result.result && repositories.value.last() == repository) {
                        emitDestinationManagerAction(DestinationManagerAction.DestinationDeleted(favorite))
                        return null
                    }
                }

                is Failure -> {
                    errors.add(result.error)
                    L.errorSdkError(result.error) { "Error removing favourite: $destination" }
                }
            }
        }

        return errors.firstOrNull() ?: PoiSyncConnectorError.Failed("Error removing favorite: $destination")
    }

    fun getDestinations(enforceOnlyRHMIRepo: Boolean = false): List<Destination> {
        L.logDebug { "loadAllDestinations() called" }

        // enforceOnlyRHMIRepo bypasses the availability check and always reads the local store.
        val repository = if (enforceOnlyRHMIRepo) rhmiRepository.value else activeRepository

        return when (val result = repository.getAllDestinations()) {
            is Success -> result.result

            is Failure -> {
                L.errorSdkError(result.error) { "error loading destinations" }
                listOf()
            }

        }
    }

    fun getDestinationById(id: String): Destination? {
        // Returns the value from the first repository whose lookup succeeds, and later ones are
        // not asked; it returns null only after every lookup fails or when the list is empty.
        repositories.value.forEach { repository ->
            when (val result = repository.getDestinationById(id)) {
                is Success -> {
                    return result.result
                }

                is Failure ->
                    L.errorSdkError(result.error) { "error loading destination with id: $id" }
            }
        }
        return null
    }

    fun getLastDestinations(): List<Destination> {
        L.logDebug { "loadLastDestinations() called" }

        // As with favourites, a failure is logged and yields an empty list.
        when (val result = activeRepository.getLastDestinations()) {
            is Success -> return result.result
            is Failure -> {
                L.errorSdkError(result.error) { "error loading last destinations" }
            }

        }
        return listOf()
    }

    /**
     * Saves the destination among the last destinations through PoiSync; null means it was saved.
     */
    fun saveLastDestination(destination: Destination): SDKError? =
        poiSyncRepository.value.saveLastDestination(destination).getErrorOrNull()

    fun deleteLastDestination(destination: Destination): SDKError? {
        L.logDebug { "deleteLastDestination() called with: destination = [$destination]" }

        val errors = mutableListOf<SDKError>()

        // Follows the same last-repository rule as the other deletions.
        repositories.value.forEach { repository ->
            when (val result = repository.removeLastDestination(destination)) {
                is Success -> {
                    if (result.result && repositories.value.last() == repository) {
                        emitDestinationManagerAction(DestinationManagerAction.DestinationDeleted(destination))
                        return null
                    }
                }

                is Failure -> {
                    errors.add(result.error)
                    L.errorSdkError(result.error) { "error removing last destination: $destination" }
                }
            }
        }

        return errors.firstOrNull() ?: PoiSyncConnectorError.Failed(
            "Error removing last destination: $destination"
        )
    }

    fun insertDestination(destination: Destination): Result<Destination, SDKError> {
        var insertedItem: Destination? = null
        val errors = mutableListOf<SDKError>()

        // Adds to every listed repository, but keeps only the result from the one that is active
        // now.
        repositories.value.forEach { repository ->
            when (val result = repository.addFavorite(destination)) {
                is Success -> {
                    // If the active repository is not in the list, for example RHMI active with no
                    // MIB2 vehicle, nothing is kept and the call fails.
                    if (repository == activeRepository) {
                        insertedItem = result.result
                        insertedItem?.let {
                            emitDestinationManagerAction(DestinationManagerAction.DestinationInserted(it))
                            // A PoiSync insert is mirrored into the local store so local checks
                            // such as containsDestination find it.
                            if (repository is PoiSyncRepository) {
                                rhmiRepository.value.addFavorite(it)
                            }
                        }
                    }
                }

                is Failure -> {
                    errors.add(result.error)
                }
            }
        }

        // Succeeds whenever the active repository succeeded, even if others failed; otherwise it
        // returns the first error or a generic Failed error.
        return insertedItem?.let { Success(it) } ?: Failure(
            errors.firstOrNull() ?: PoiSyncConnectorError.Failed(
                "Failed to insert destination: $destination"
            )
        )
    }

    fun insertFavorite(destination: Destination): Result<Destination?, SDKError> =
        if (poiSyncService.syncAvailableBindable.value) {

            // Only PoiSync's saveDefault is used, and only while sync is available; without sync
            // the call fails with no local write.
            poiSyncRepository.value.saveDefault(destination)
                .let {
                    when (it) {
                        is Success ->

                            it.result
                                ?.let {
                                    // After the action is emitted, the method's result is the
                                    // local addFavorite result, not the PoiSync one; a null
                                    // PoiSync result becomes a Failed error.
                                    emitDestinationManagerAction(DestinationManagerAction.DestinationInserted(it))

                                    rhmiRepository.value.addFavorite(it)
                                }
                                ?: Failure(
                                    PoiSyncConnectorError.Failed(
                                        "Error inserting Favorite: $destination"
                                    )
                                )

                        is Failure ->
                            it
                    }
                }
        } else {
            Failure(
                PoiSyncConnectorError.Failed(
                    "Error inserting Favorite: $destination, destination Syncing is not available."
                )
            )
        }

    fun clearDestinations(enforceOnlyRHMIRepo: Boolean) {
        // Calls hasDestinations on RHMI alone or on every listed repository, then emits
        // DestinationsCleared regardless of what they return.
        if (enforceOnlyRHMIRepo) {
            rhmiRepository.value.hasDestinations()
        } else {
            repositories.value.forEach { repository ->
                repository.hasDestinations()
            }
        }

        emitDestinationManagerAction(DestinationManagerAction.DestinationsCleared)
    }


    /**
     * Copies the locally stored destinations to PoiSync once; retried on the next start
     * until every destination has been migrated.
     */
    private suspend fun migrateToPoiSync() {
        val context = ApplicationContextProvider.applicationContext
        val migrationFinished =
            PersistenceHelper.getBoolean(context, MY_DESTINATION_MIGRATION_SUCCESS)

        // A missing flag and false both let the migration run.
        if (migrationFinished == true) return
        // Uploads from the local RHMI store; a failure to read it is logged and leaves the flag
        // unset.
        when (val result = rhmiRepository.value.getAllDestinations()) {
            is Success -> {
                val destinations = result.result

                var successCount = 0
                withContext(Dispatchers.Default) {
                    destinations.forEach { dest ->
                        when (val res = poiSyncRepository.value.addFavorite(dest)) {
                            is Success -> {
                                successCount++
                            }

                            is Failure -> L.errorSdkError(res.error) { "Error migrating destination: $dest" }
                        }
                    }
                }

                // The flag is saved only when every upload succeeds. With 5/5 it is saved; with
                // 4/5 it is not, and all five are sent again next start, including the four
                // already uploaded. An empty local list gives 0/0 and marks the migration done.
                if (successCount == destinations.size) {
                    L.logInfo { "Migration successful, $successCount/${destinations.size} migrated" }
                    PersistenceHelper.saveBoolean(
                        context,
                        MY_DESTINATION_MIGRATION_SUCCESS,
                        true
                    )
                } else
                    L.logInfo { "Migration not successful, $successCount/${destinations.size} migrated. Try again on next app start" }
            }

            is Failure -> {
                L.errorSdkError(result.error) {
                    "Error migrating destinations, try again on next app start"
                }
            }
        }
    }

    /**
     * Copies PoiSync's destinations, favourites and last destinations into the local store through
     * addFavorite. All three kinds land there as favourites. A failed section is logged and the
     * next one still runs.
     */
    private suspend fun saveHereInDB() {
        withContext(Dispatchers.Default) {
            // Get Destinations
            when (val result = poiSyncRepository.value.getAllDestinations()) {
                is Success -> {
                    result.result.forEach { destination ->
                        rhmiRepository.value.addFavorite(destination)
                    }
                }

                is Failure ->
                    L.errorSdkError(result.error) { "Error saving my destinations in local DB" }
            }

            // Get Favorites
            when (val result = poiSyncRepository.value.getFavorites()) {
                is Success -> {
                    result.result.forEach { favorite ->
                        rhmiRepository.value.addFavorite(favorite)
                    }
                }

                is Failure ->
                    L.errorSdkError(result.error) { "Error saving favorites in local DB" }
            }

            // Get Last Destination
            when (val result = poiSyncRepository.value.getLastDestinations()) {
                is Success -> {
                    result.result.forEach { recent ->
                        rhmiRepository.value.addFavorite(recent)
                    }
                }

                is Failure ->
                    L.errorSdkError(result.error) { "Error saving last destinations in local DB" }
            }
            // Emitted even when all three sections failed, so collectors can refresh either way.
            emitDestinationManagerAction(DestinationManagerAction.DestinationsLoaded)
        }
    }

    /**
     * Actions
     */
    private fun emitDestinationManagerAction(action: DestinationManagerAction) = launch {
        actionFlow.emit(action)
    }

    /**
     * Inserted and Deleted carry the affected destination; Cleared and Loaded only signal that the
     * lists changed.
     */
    sealed class DestinationManagerAction {
        data class DestinationInserted(val destination: Destination) : DestinationManagerAction()
        data class DestinationDeleted(val destination: Destination) : DestinationManagerAction()
        data object DestinationsCleared : DestinationManagerAction()
        data object DestinationsLoaded : DestinationManagerAction()
    }
}
