/*
 * Names vehicle services by a raw string and gives one shared instance for each known service.
 * Each known id is a private constant behind a public getter. toServiceId maps an incoming string
 * back to that shared instance when one matches, and otherwise wraps it in a fresh ServiceId.
 * Equality and hashing go by rawValue alone, so a fresh instance and a shared one with the same
 * string are interchangeable in maps, sets and comparisons, though not under ===.
 */
package technology.cariad.cat.mbb.rolesandrights

import java.io.Serializable

/**
 * Identifies a vehicle service by its raw value.
 */
class ServiceId(val rawValue: String) : Serializable {
    /**
     * Two ids are equal exactly when their raw strings are equal. This keeps ids built by
     * toServiceId's fallback, or by Java deserialization, equal to the shared constants.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceId) return false

        if (rawValue != other.rawValue) return false

        return true
    }

    /**
     * Delegates to the string hash so that it agrees with equals; for example ServiceId("rlu_v1")
     * and ServiceId.rlu land in the same hash bucket.
     */
    override fun hashCode(): Int {
        return rawValue.hashCode()
    }

    /**
     * Each public property below is a getter over a private val rather than the val itself.
     * Because the getter reads the field on every call, declaring the getter before its field
     * causes no ordering problem once the companion is initialised.
     */
    companion object {
        val statusReport: ServiceId
            get() {
                // Returns the same instance on every call, so identity checks against this
                // constant hold for ids taken from the companion.
                return STATUS_REPORT
            }
        private val STATUS_REPORT = ServiceId("statusreport_v1")

        val carFinder: ServiceId
            get() {
                return CAR_FINDER
            }
        private val CAR_FINDER = ServiceId("carfinder_v1")

        val rhonk: ServiceId
            get() {
                return RHONK
            }
        private val RHONK = ServiceId("rhonk_v1")

        val rlu: ServiceId
            get() {
                return RLU
            }
        private val RLU = ServiceId("rlu_v1")

        val rheating: ServiceId
            get() {
                return RHEATING
            }
        private val RHEATING = ServiceId("rheating_v1")

        val speedAlert: ServiceId
            get() {
                return SPEED_ALERT
            }
        private val SPEED_ALERT = ServiceId("speedalert_v1")

        val geofence: ServiceId
            get() {
                return GEOFENCE
            }
        private val GEOFENCE = ServiceId("geofence_v1")

        val valetAlert: ServiceId
            get() {
                return VALET_ALERT
            }
        private val VALET_ALERT = ServiceId("valetalert_v1")

        val rclima: ServiceId
            get() {
                return RCLIMA
            }
        private val RCLIMA = ServiceId("rclima_v1")

        val timerProgramming: ServiceId
            get() {
                return TIMER_PROGRAMMING
            }
        private val TIMER_PROGRAMMING = ServiceId("timerprogramming_v1")

        val profilesAndTimer: ServiceId
            get() {
                return PROFILES_AND_TIMER
            }
        /**
         * The raw value carries an r prefix that the property name lacks. Lookups go by the raw
         * string, so keep both as they stand.
         */
        private val PROFILES_AND_TIMER = ServiceId("rprofilesandtimer_v1")

        val batteryCharge: ServiceId
            get() {
                return BATTERY_CHARGE
            }
        private val BATTERY_CHARGE = ServiceId("rbatterycharge_v1")

        val tripStatistic: ServiceId
            get() {
                return TRIP_STATISTIC
            }
        /**
         * Raw values are matched exactly and case-sensitively, underscores included.
         */
        private val TRIP_STATISTIC = ServiceId("trip_statistic_v1")

        val dwap: ServiceId
            get() {
                return DWAP
            }
        /**
         * Unlike most ids, this raw value has no version suffix.
         */
        private val DWAP = ServiceId("dwap")

        val mobileKeySales: ServiceId
            get() {
                return MOBILE_KEY_SALES
            }
        private val MOBILE_KEY_SALES = ServiceId("mobilekey_sales_v1")

        val feedIn: ServiceId
            get() {
                return FEED_IN
            }
        /**
         * The property name and the raw value differ in wording, and only the raw value is
         * matched.
         */
        private val FEED_IN = ServiceId("zieleinspeisung_v1")

        val ccBreakdown: ServiceId
            get() {
                return CC_BREAKDOWN
            }
        /**
         * The raw value ends in v2 although the property name carries no version.
         */
        private val CC_BREAKDOWN = ServiceId("cc_breakdown_v2")

        val vts: ServiceId
            get() {
                return VTS
            }
        private val VTS = ServiceId("vts_v1")

        val ncDestSyncV1: ServiceId
            get() {
                return NC_DEST_SYNC_V1
            }
        private val NC_DEST_SYNC_V1 = ServiceId("nc_destsync_v1")

        val ncDestSyncV2: ServiceId
            get() {
                return NC_DEST_SYNC_V2
            }
        private val NC_DEST_SYNC_V2 = ServiceId("nc_destsync_v2")

        val newsV1: ServiceId
            get() {
                return NEWS_V1
            }
        private val NEWS_V1 = ServiceId("news_v1")

        val newsV2: ServiceId
            get() {
                return NEWS_V2
            }
        private val NEWS_V2 = ServiceId("news_v2")

        val newsV3: ServiceId
            get() {
                return NEWS_V3
            }
        private val NEWS_V3 = ServiceId("news_v3")

        val carAppNews: ServiceId
            get() {
                return CAR_APP_NEWS
            }
        private val CAR_APP_NEWS = ServiceId("carapp_news")

        val dealerAppoint: ServiceId
            get() {
                return DEALER_APPOINT
            }
        private val DEALER_APPOINT = ServiceId("dealerappoint_v1")

        val rvt: ServiceId
            get() {
                return RVT
            }
        private val RVT = ServiceId("rvt_v1")

        val emobRoutePlanner: ServiceId
            get() {
                return EMOB_ROUTE_PLANNER
            }
        private val EMOB_ROUTE_PLANNER = ServiceId("emobrouteplanner_v1")

        val appLicense: ServiceId
            get() {
                return APP_LICENSE
            }
        private val APP_LICENSE = ServiceId("app_license_v1")

        val pnc: ServiceId
            get() {
                return PNC
            }
        private val PNC = ServiceId("pnc_v1")

        val sto: ServiceId
            get() {
                return STO
            }
        private val STO = ServiceId("sto_v1")

        val connectionTest: ServiceId
            get() {
                return CONNECTION_TEST
            }
        private val CONNECTION_TEST = ServiceId("connectiontest_v1")

        val rolesAuthorizationV2: ServiceId
            get() {
                return ROLES_AUTHORIZATION_V2
            }
        private val ROLES_AUTHORIZATION_V2 = ServiceId("rolesrights_authorization_v2")

        /**
         * Identifier used by [SecurePINV1Service]
         */
        val securityPinV1: ServiceId
            get() {
                return SECURITY_PIN_V1
            }
        /**
         * This constant and securityPinV2 have no branch in toServiceId. Parsing their raw string
         * therefore returns a new instance that equals this one but is not identical to it.
         */
        private val SECURITY_PIN_V1 = ServiceId("rolesrights_securitypin_v1")

        /**
         * Identifier used by [SecurePINV2Service]
         */
        val securityPinV2: ServiceId
            get() {
                return SECURITY_PIN_V2
            }
        private val SECURITY_PIN_V2 = ServiceId("rolesrights_securitypin_v2")

        val userManagementUsers: ServiceId
            get() {
                return USER_MANAGEMENT_USERS
            }
        private val USER_MANAGEMENT_USERS = ServiceId("usermanagement_users_v1")

        val mobileDeviceMgmt: ServiceId
            get() {
                return MOBILE_DEVICE_MGMT
            }
        private val MOBILE_DEVICE_MGMT = ServiceId("mobiledevicemgmt_v1")

        val bleIdent: ServiceId
            get() {
                return BLE_IDENT
            }
        private val BLE_IDENT = ServiceId("bleident_v1")

        val mdp: ServiceId
            get() {
                return MDP
            }
        private val MDP = ServiceId("mdp_v1")

        val rstart: ServiceId
            get() {
                return RSTART
            }
        /**
         * A new known id needs both a constant here and a branch in toServiceId. Without the
         * branch, parsing still yields an equal id but not the shared instance.
         */
        private val RSTART = ServiceId("rstart_v1")
    }

    /**
     * Shows only the raw string, which is what equals compares.
     */
    override fun toString(): String {
        return "ServiceId(rawValue=$rawValue)"
    }
}

/**
 * Converts a [String] to a [ServiceId] with its [ServiceId#rawValue]
 */
fun String.toServiceId(): ServiceId {
    // Tests the string against each known raw value in turn and returns the shared constant on the
    // first match; because no two raw values are equal, branch order does not change the result.
    // For example, "rlu_v1" returns ServiceId.rlu itself, while an unlisted string such as
    // "rstart_v2" falls through to the else branch and is kept rather than rejected.
    return when (this) {
        ServiceId.statusReport.rawValue -> ServiceId.statusReport
        ServiceId.carFinder.rawValue -> ServiceId.carFinder
        ServiceId.rhonk.rawValue -> ServiceId.rhonk
        ServiceId.rlu.rawValue -> ServiceId.rlu
        ServiceId.rheating.rawValue -> ServiceId.rheating
        ServiceId.speedAlert.rawValue -> ServiceId.speedAlert
        ServiceId.geofence.rawValue -> ServiceId.geofence
        ServiceId.valetAlert.rawValue -> ServiceId.valetAlert
        ServiceId.rclima.rawValue -> ServiceId.rclima
        ServiceId.batteryCharge.rawValue -> ServiceId.batteryCharge
        ServiceId.profilesAndTimer.rawValue -> ServiceId.profilesAndTimer
        ServiceId.timerProgramming.rawValue -> ServiceId.timerProgramming
        ServiceId.tripStatistic.rawValue -> ServiceId.tripStatistic
        // Matches the unversioned raw value of dwap exactly, so a suffixed string such as
        // "dwap_v1" is not recognised here.
        ServiceId.dwap.rawValue -> ServiceId.dwap
        ServiceId.mobileKeySales.rawValue -> ServiceId.mobileKeySales
        ServiceId.feedIn.rawValue -> ServiceId.feedIn
        ServiceId.ccBreakdown.rawValue -> ServiceId.ccBreakdown
        ServiceId.vts.rawValue -> ServiceId.vts
        ServiceId.ncDestSyncV1.rawValue -> ServiceId.ncDestSyncV1
        ServiceId.ncDestSyncV2.rawValue -> ServiceId.ncDestSyncV2
        ServiceId.newsV1.rawValue -> ServiceId.newsV1
        ServiceId.newsV2.rawValue -> ServiceId.newsV2
        ServiceId.newsV3.rawValue -> ServiceId.newsV3
        ServiceId.carAppNews.rawValue -> ServiceId.carAppNews
        ServiceId.dealerAppoint.rawValue -> ServiceId.dealerAppoint
        ServiceId.rvt.rawValue -> ServiceId.rvt
        ServiceId.emobRoutePlanner.rawValue -> ServiceId.emobRoutePlanner
        ServiceId.appLicense.rawValue -> ServiceId.appLicense
        ServiceId.pnc.rawValue -> ServiceId.pnc
        ServiceId.sto.rawValue -> ServiceId.sto
        ServiceId.connectionTest.rawValue -> ServiceId.connectionTest
        ServiceId.rolesAuthorizationV2.rawValue -> ServiceId.rolesAuthorizationV2
        ServiceId.userManagementUsers.rawValue -> ServiceId.userManagementUsers
        ServiceId.mobileDeviceMgmt.rawValue -> ServiceId.mobileDeviceMgmt
        ServiceId.bleIdent.rawValue -> ServiceId.bleIdent
        ServiceId.mdp.rawValue -> ServiceId.mdp
        // This is the last known branch. Anything else, including the security PIN raw values,
        // becomes a new ServiceId with that exact string, so no input throws.
        ServiceId.rstart.rawValue -> ServiceId.rstart
        else -> ServiceId(this)
    }
}
