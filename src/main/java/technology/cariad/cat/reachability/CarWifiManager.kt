/*
 * Tracks whether the device is on a car wifi or has its own access point enabled, and publishes
 * the result as a state flow. Two WifiManager flows drive that state from a background scope. Wifi
 * changes are classified by IP prefix plus DNS search domain, and access point changes switch the
 * value to or from the AccessPoint entry. The public query methods reuse the same classification,
 * and some of them also write the shared state, so the flow reflects both pushed events and pulled
 * checks. getInstance hands out one shared manager until close cancels its coroutines and drops
 * it.
 *
 * Only the hotspot variant compares its wifi by equality; an access point never matches.
 */
package technology.cariad.cat.reachability

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.Closeable
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import technology.cariad.cat.lcclog.logDebug
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logVerbose
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.reachability.WifiManager.AccessPointState
import technology.cariad.cat.reachability.WifiManager.Wifi

/**
 * Checks whether the received wifi is the car wifi.
 */
fun CarWifi.matchesWifi(wifi: WifiManager.Wifi): Boolean {

    return when (val carWifi = this) {

        is CarWifi.AccessPoint -> false
        is CarWifi.MibWifi -> carWifi.mibWifi == wifi
    }
}

/**
 * Manages the car wifi.
 */
public class CarWifiManager(context: Context) : CoroutineScope, Closeable {

    /**
     * Holds the subnet prefixes used by determineCarWifiType and the shared instance handed out by
     * getInstance.
     */
    public companion object {

        /**
         * IP sub net of the MIB2 system.
         */
        private const val SUBNET_MIB2 = "10.173.189."

        /**
         * IP sub net of the MIB2+ system.
         */
        private const val SUBNET_MIB2_PLUS = "10.174.189."

        /**
         * Already existing instance of this class.
         */
        @Volatile
        private var instance: CarWifiManager? = null

        /**
         * Gets the instance of this class, creating it if there is none yet.
         *
         * @param context The context.
         *
         * @see close
         */
        @JvmStatic
        public fun getInstance(context: Context): CarWifiManager {

            // Double-checked locking: the unlocked read skips the lock once an instance exists.
            // The second check inside the lock stops two threads that both passed the first check
            // from creating two managers. @Volatile makes the write visible to other threads.
            if (instance == null) {
                synchronized(CarWifiManager::class) {
                    if (instance == null) {
                        // Only the first caller's context is used; the application context is
                        // taken from it in the constructor, and later callers' contexts are
                        // ignored.
                        instance = CarWifiManager(context)
                    }
                }
            }

            return instance!!
        }
    }

    /**
     * Parent of every coroutine launched in this scope, including both observers and the broadcast
     * coroutines, so cancelling it in close stops them all.
     */
    private val job = Job()

    /**
     * Work runs on the IO dispatcher. An uncaught exception is logged under the Reachability tag
     * and then thrown again from the handler.
     */
    override val coroutineContext: CoroutineContext =
        job + CoroutineName("CarWifiManager") + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            logWarn("Reachability", e) { "handleException(): Uncaught exception occurred in coroutines" }
            throw e
        }

    /**
     * Weak reference of the application's context.
     */
    private val appContextRef = WeakReference(context.applicationContext)

    /**
     * Private writable holder for the current state. Null means neither a car wifi nor the access
     * point; only this class assigns it.
     */
    private val connectedCarWifiState: MutableStateFlow<CarWifi?> = MutableStateFlow(null)
    /**
     * Read-only view that callers collect to follow changes.
     */
    public val connectedCarWifi: StateFlow<CarWifi?> = connectedCarWifiState.asStateFlow()

    /**
     * Initializer
     */
    init {
        // Monitor wifi connections
        WifiManager.connectedWifi.onEach {
            // A non-null emission is a wifi connection, which wifiConnected classifies before
            // anything is stored.
            if (it !== null) {
                wifiConnected(it)
            } else {
                logDebug("Reachability") { "wifiDisconnected()" }
                // Clears whatever is stored, including an AccessPoint value, because
                // clearConnectedCarWifi does not check the type.
                clearConnectedCarWifi()
            }
        }.launchIn(this)

        // Monitor access point state
        WifiManager.accessPointState.onEach {
            // Only ENABLED and DISABLED change state; every other access point state leaves the
            // stored value as it is.
            when (it) {
                AccessPointState.ENABLED -> accessPointEnabled()
                AccessPointState.DISABLED -> accessPointDisabled()
                else -> {
                    // Other states: do nothing
                }
            }
        }.launchIn(this)
    }

    /**
     * After the job is cancelled both observers stop, and clearing the instance makes the next
     * getInstance build a new manager with fresh observers.
     */
    override fun close() {
        logVerbose("Reachability") { "close()" }
        job.cancel()
        instance = null
    }

    /**
     * Determines the DNS search domain of the [wifi].
     *
     * @param wifi The wifi.
     *
     * @see SUBNET_MIB2_PLUS
     * @see SUBNET_MIB2
     *
     */
    private fun dnsSearchDomain(wifi: Wifi): DNSSearchDomain? {
        // Returns null when the wifi reports no search domain or the name matches none of the five
        // known domains. The comparison ignores case, and the first match in list order wins.
        logVerbose("Reachability") { "dnsSearchDomain(): Checking DNS search domains of '$wifi'" }
        val searchDomainName = wifi.dnsSearchDomain ?: return null

        val dnsSearchDomain = listOf(
            DNSSearchDomain.MIB_HIGH,
            DNSSearchDomain.MIB2P,
            DNSSearchDomain.CON_BOX,
            DNSSearchDomain.MIB3,
            DNSSearchDomain.C20
        ).firstOrNull { searchDomainName.equals(it.searchDomainName, true) }

        logDebug("Reachability") { "dnsSearchDomain(): Found 'MIB search domain' = '$dnsSearchDomain'" }
        return dnsSearchDomain
    }

    /**
     * Returns true, if the currently connected [wifi] is a car wifi, or the access point is enabled.
     *
     * @param wifi The wifi to check.
     */
    public fun isCarWifiOrAccessPointEnabled(wifi: Wifi): Boolean {
        // The car wifi check runs first, so the access point is queried only for non-car networks.
        // Returns false if the application context has already been collected. Neither branch
        // changes the stored state.
        val carWifi = isCarWifi(wifi)

        return if (carWifi) {
            true
        } else {
            val context = appContextRef.get() ?: return false
            val accessPointEnabled = WifiManager.isAccessPointEnabled(context)
            logDebug("Reachability") { "isCarWifiOrAccessPointEnabled(): Access point enabled = $accessPointEnabled" }
            accessPointEnabled
        }
    }

    /**
     * Returns whether the provided [wifi] is a known car wifi.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public fun isCarWifi(wifi: Wifi): Boolean {
        // True for every type except NO_CAR_WIFI and POSSIBLE_3GPLUS_WIFI, since getCarWifi
        // returns null only for those two.
        return getCarWifi(wifi) != null
    }

    /**
     * Registers the current wifi connection to the provided [wifi].
     */
    private fun wifiConnected(wifi: Wifi) {
        logDebug("Reachability") { "wifiConnected(): 'wifi' = $wifi" }

        val currentCarWifi = connectedCarWifi.value

        logVerbose("Reachability") { "wifiConnected(): Connected to 'wifi' = $wifi. -> Performing DNS check to check if it is a car wifi. ('connectedCarWifi' = $currentCarWifi)" }
        // Classification runs before the when below. Its branches are ordered, so the same-type
        // check decides before the type-specific branches are reached.
        val carWifiType = determineCarWifiType(wifi)
        when {
            // Example: a MIB3 wifi is stored and a MIB3 wifi arrives. If matchesWifi holds,
            // nothing is written and observers see no change. If it fails, the new network
            // replaces the old one and the broadcast logic runs again.
            currentCarWifi != null && carWifiType == currentCarWifi.type -> {
                if (currentCarWifi.matchesWifi(wifi)) {
                    logInfo("Reachability") { "wifiConnected(): Reconnected to car wifi ($currentCarWifi). -> No need to notify" }
                } else {
                    carWifiConnected(CarWifi.MibWifi(wifi, carWifiType))
                }
            }
            // A possible 3G+ network is never stored, and it ends any stored car wifi just as a
            // non-car network does.
            carWifiType == CarWifiType.POSSIBLE_3GPLUS_WIFI -> {
                logDebug("Reachability") { "wifiConnected(): 'wifi' = $wifi is possible 3G+. -> Ignore" }

                if (currentCarWifi != null) {
                    logInfo("Reachability") { "wifiConnected(): Was connected to $currentCarWifi but now connected to 3G+ wifi. -> Notify disconnect" }
                    clearConnectedCarWifi()
                }
            }
            carWifiType == CarWifiType.NO_CAR_WIFI -> {
                logDebug("Reachability") { "wifiConnected(): 'wifi' = $wifi is no car wifi" }

                if (currentCarWifi != null) {
                    logInfo("Reachability") { "wifiConnected(): Was connected to $currentCarWifi but non car wifi. -> Notify disconnect" }
                    clearConnectedCarWifi()
                }
            }

            else -> {
                // Reached for MIB1, MIB2, MIB2P, MIB3, CON_BOX and C20 when the type differs from
                // the stored one or nothing is stored.
                carWifiConnected(CarWifi.MibWifi(wifi, carWifiType))
            }
        }
    }

    /**
     * Returns the connected car wifi, if there is one.
     *
     * This method will check if there is a connection to a car wifi. If the access point is
     * enabled, the access point is returned. If there is no connection to a car wifi, null will
     * be returned.
     *
     * @return The connected car wifi, or null, if there is none.
     */
    public fun connectedCarWifi(): CarWifi? {
        // An enabled access point takes precedence and is returned without touching the stored
        // state. Otherwise this blocks the calling thread while findWifi runs on IO, then
        // classifies the result.
        logDebug("Reachability") { "connectedCarWifi(): Checking if currently connected to a car wifi" }
        val context = appContextRef.get() ?: return null
        val currentCarWifi = connectedCarWifi.value
        val carWifi: CarWifi?

        if (WifiManager.isAccessPointEnabled(context)) {
            logInfo("Reachability") { "connectedCarWifi(): Access point active. -> Return ${CarWifi.AccessPoint}" }
            return CarWifi.AccessPoint
        }

        val wifi = runBlocking(Dispatchers.IO) { WifiManager.findWifi(context) }
        carWifi = wifi?.let { getCarWifi(it) }

        // The stored state is synced only when the type changes. Example: stored null and MIB2
        // found, so it is stored and may broadcast. Stored MIB2 and nothing found, so it is
        // cleared. Stored MIB2 and another MIB2 network found, so that network is returned but not
        // stored.
        if (currentCarWifi?.type != carWifi?.type) {
            if (carWifi != null) {
                carWifiConnected(carWifi)
            } else {
                clearConnectedCarWifi()
            }
        }

        logInfo("Reachability") { "connectedCarWifi(): 'carWifi' = $carWifi" }
        return carWifi
    }

    /**
     * Classifies without writing state. It returns the stored instance when it already describes
     * this wifi, so callers get the same object, and otherwise builds a new MibWifi.
     */
    public fun getCarWifi(wifi: Wifi): CarWifi? {
        val currentValue = connectedCarWifi.value
        logVerbose("Reachability") { "getCarWifi(): Check if 'wifi' = $wifi is a car wifi. ('connectedCarWifi' = $currentValue)-> Performing DNS check" }
        val carWifiType = determineCarWifiType(wifi)

        if (currentValue != null && currentValue.type == carWifiType && currentValue.matchesWifi(wifi)) {
            logDebug("Reachability") { "getCarWifi(): 'wifi' = $wifi ($carWifiType) is equal to 'connectedCarWifi'. -> Return 'connectedCarWifi' = $currentValue" }
            return currentValue
        }

        val carWifi = when (carWifiType) {
            CarWifiType.NO_CAR_WIFI,
            CarWifiType.POSSIBLE_3GPLUS_WIFI -> null
            else -> CarWifi.MibWifi(wifi, carWifiType)
        }

        logDebug("Reachability") { "getCarWifi(): 'wifi' = $wifi is of 'CarWifiType' = $carWifiType - carWifi = $carWifi" }
        return carWifi
    }

    /**
     * Determines the CarWifiType of the provided [wifi].
     */
    private fun determineCarWifiType(wifi: Wifi): CarWifiType {
        // A null host address becomes an empty string, which matches no prefix and so falls
        // through to NO_CAR_WIFI.
        val ipAddress = wifi.ipAddress.hostAddress ?: ""

        // Under this prefix any recognised search domain yields MIB1, whichever one it is. No
        // recognised domain yields POSSIBLE_3GPLUS_WIFI instead of NO_CAR_WIFI.
        if (ipAddress.startsWith("192.168.1.")) {
            return if (dnsSearchDomain(wifi) == null) {
                logInfo("Reachability") { "determineCarWifiType(): $wifi is possible '3G+' wifi" }
                CarWifiType.POSSIBLE_3GPLUS_WIFI
            } else {
                logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB1' wifi" }
                CarWifiType.MIB1
            }
        }

        if (ipAddress.startsWith(SUBNET_MIB2)) {
            return when (dnsSearchDomain(wifi)) {
                DNSSearchDomain.MIB_HIGH -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB2' wifi" }
                    CarWifiType.MIB2
                }
                DNSSearchDomain.MIB2P -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB2+' wifi" }
                    CarWifiType.MIB2P
                }
                DNSSearchDomain.MIB3 -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB3' wifi" }
                    CarWifiType.MIB3
                }
                else -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is NO car wifi - ipAddress = $ipAddress (MIB2 subnet)" }
                    CarWifiType.NO_CAR_WIFI
                }
            }
        }

        // This subnet accepts four domains, and MIB_HIGH here yields NO_CAR_WIFI. MIB2P and MIB3
        // are recognised on both subnets.
        if (ipAddress.startsWith(SUBNET_MIB2_PLUS)) {
            return when (dnsSearchDomain(wifi)) {
                DNSSearchDomain.MIB2P -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB2+' wifi" }
                    CarWifiType.MIB2P
                }
                DNSSearchDomain.CON_BOX -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'ConBox' wifi" }
                    CarWifiType.CON_BOX
                }
                DNSSearchDomain.C20 -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'ConBox2020' wifi" }
                    CarWifiType.C20
                }
                DNSSearchDomain.MIB3 -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is 'MIB3' wifi" }
                    CarWifiType.MIB3
                }
                else -> {
                    logInfo("Reachability") { "determineCarWifiType(): $wifi is NO car wifi - ipAddress = $ipAddress (MIB2+ subnet)" }
                    CarWifiType.NO_CAR_WIFI
                }
            }
        }

        // Any other address is not a car wifi, whatever its search domain.
        logInfo("Reachability") { "determineCarWifiType(): $wifi is NO car wifi - ipAddress = $ipAddress" }
        return CarWifiType.NO_CAR_WIFI
    }

    /**
     * Called, when car wifi is connected.
     *
     * @param carWifi The car wifi to which is connected to.
     */
    private fun carWifiConnected(carWifi: CarWifi) {
        logInfo("Reachability") { "carWifiConnected(): Connected to 'carWifi' = $carWifi" }
        // The state is set synchronously, before the broadcast coroutine is launched, so
        // collectors see the change even if no broadcast follows.
        connectedCarWifiState.value = carWifi

        // The broadcast is skipped entirely when the application context has been collected.
        appContextRef.get()?.let { context ->
            launch(Dispatchers.Main) {
                // The process lifecycle is read on the main dispatcher. The broadcast goes out
                // only when the process is not RESUMED, and only to receivers holding the
                // permission built from the package name.
                val currentLifecycle = ProcessLifecycleOwner.get().lifecycle.currentState
                if (currentLifecycle != Lifecycle.State.RESUMED) {
                    logDebug("Reachability") { "carWifiConnected(): App is currently in background mode. -> Send car wifi joined broadcast" }

                    val intent = Intent("technology.cariad.cat.reachability.intent.action.CarWifiJoined")
                    context.sendBroadcast(intent, "${context.packageName}.reachability.permission.CAR_WIFI")
                }
            }
        }
    }

    /**
     * Sets null unconditionally, whatever is stored; unlike carWifiConnected, no broadcast is
     * sent.
     */
    private fun clearConnectedCarWifi() {
        connectedCarWifi.value?.let { carWifi ->
            logVerbose("Reachability") { "carWifiDisconnected(): Disconnected from 'carWifi' = $carWifi" }
        }
        connectedCarWifiState.value = null
    }

    /**
     * Returns whether a car wifi is connected or the access point is enabled.
     *
     * @return Whether there is a connected car wifi.
     */
    public fun isCarWifiConnected(): Boolean {
        // Blocks the caller until connectedCarWifi returns. It is true for the access point or any
        // car wifi, and it carries connectedCarWifi's side effect of syncing the stored state.
        return runBlocking(Dispatchers.IO) { connectedCarWifi() != null }
    }

    /**
     * An enabled access point overrides any stored car wifi. The equality check skips a write when
     * AccessPoint is already set.
     */
    private fun accessPointEnabled() {
        logDebug("Reachability") { "accessPointEnabled() " }

        val currentCarWifi = connectedCarWifi.value
        if (currentCarWifi != CarWifi.AccessPoint) {
            logInfo("Reachability") { "onAccessPointEnabled(): Setting 'connectedCarWifi' to '${CarWifi.AccessPoint}'" }
            connectedCarWifiState.value = CarWifi.AccessPoint
        }
    }

    /**
     * Clears only an AccessPoint value, so a car wifi stored in the meantime survives the access
     * point being switched off.
     */
    private fun accessPointDisabled() {
        logDebug("Reachability") { "accessPointDisabled()" }

        val currentCarWifi = connectedCarWifi.value
        if (currentCarWifi == CarWifi.AccessPoint) {
            logInfo("Reachability") { "accessPointDisabled(): Setting 'connectedCarWifi' to 'null'" }
            connectedCarWifiState.value = null
        }
    }
}
