/*
 * Wraps an operation identifier string in a small value type and predefines named instances for
 * the operation names used in this package. Equality and hashing depend only on the wrapped
 * string, so an instance built at runtime from a parsed name matches the predefined constant with
 * the same text. Several constants are separate objects carrying identical strings, and some are
 * plain references to another constant. All of these compare equal with ==, but only the
 * references are the same object under ===.
 */
package technology.cariad.cat.mbb.rolesandrights

/**
 * Accepts any string without checking it against the constants below, so an empty or unknown name
 * still yields a valid instance; matching is exact and case-sensitive, and surrounding whitespace
 * counts.
 */
class OperationId(val rawValue: String) {

    companion object {
        /**
         * Companion properties are created once, when the companion is first accessed, and are
         * read-only references, so each constant is a single shared object for the process
         * lifetime.
         */
        val G_SVDATA : OperationId = OperationId("G_SVDATA")
        val G_CVDATA : OperationId = OperationId("G_CVDATA")
        val G_CVDATAID : OperationId = OperationId("G_CVDATAID")
        val G_RQSTAT : OperationId = OperationId("G_RQSTAT")
        val FIND_CAR : OperationId = OperationId("FIND_CAR")
        val G_CPOS : OperationId = OperationId("G_CPOS")
        /**
         * Same text as G_RQSTAT but a separate object: G_RQSTAT == G_RQSTAT_ALT1 is true through
         * equals, while G_RQSTAT === G_RQSTAT_ALT1 is false, so identity checks must not be used
         * to compare ids.
         */
        val G_RQSTAT_ALT1 : OperationId = OperationId("G_RQSTAT")
        val G_REQSTATUS : OperationId = OperationId("G_REQSTATUS")
        val G_RHIST : OperationId = OperationId("G_RHIST")
        val P_VREQ : OperationId = OperationId("P_VREQ")
        val LOCK : OperationId = OperationId("LOCK")
        val UNLOCK : OperationId = OperationId("UNLOCK")
        val G_LACT : OperationId = OperationId("G_LACT")
        /**
         * Also carries the G_RQSTAT text, so it is interchangeable with G_RQSTAT and G_RQSTAT_ALT1
         * as a map key or set member.
         */
        val G_RQSTAT_ALT2 : OperationId = OperationId("G_RQSTAT")
        val P_QSACT : OperationId = OperationId("P_QSACT")
        val P_QSTOPACT : OperationId = OperationId("P_QSTOPACT")
        val P_DTACT : OperationId = OperationId("P_DTACT")
        val P_DTDEACT : OperationId = OperationId("P_DTDEACT")
        val G_STAT : OperationId = OperationId("G_STAT")
        val G_RQSTAT_ALT3 : OperationId = OperationId("G_RQSTAT")
        val G_ALERTS : OperationId = OperationId("G_ALERTS")
        val D_ALERTS : OperationId = OperationId("D_ALERTS")
        val D_ALERT : OperationId = OperationId("D_ALERT")
        val G_DLIST : OperationId = OperationId("G_DLIST")
        val G_DLSTATUS : OperationId = OperationId("G_DLSTATUS")
        val P_DLIST : OperationId = OperationId("P_DLIST")
        /**
         * These aliases declare no new object; each holds the same reference as the constant it
         * names, so G_ALERTS_ALIAS === G_ALERTS is true as well as ==.
         */
        val G_ALERTS_ALIAS = G_ALERTS
        val D_ALERTS_ALIAS = D_ALERTS
        val D_ALERT_ALIAS = D_ALERT
        val G_DLIST_ALIAS = G_DLIST
        val G_DLSTATUS_ALIAS = G_DLSTATUS
        val P_DLIST_ALIAS = P_DLIST
        /**
         * Second-level aliases resolve through the first aliases to the same original instance;
         * they depend on declaration order, since each initializer reads a property declared above
         * it.
         */
        val G_ALERTS_ALIAS2 = G_ALERTS_ALIAS
        val D_ALERTS_ALIAS2 = D_ALERTS_ALIAS
        val D_ALERT_ALIAS2 = D_ALERT_ALIAS

        val G_DEF : OperationId = OperationId("G_DEF")
        val G_DSTATUS : OperationId = OperationId("G_DSTATUS")
        val P_DEF : OperationId = OperationId("P_DEF")
        val D_DEF : OperationId = OperationId("D_DEF")
        val P_START : OperationId = OperationId("P_START")
        val P_START_NOSET : OperationId = OperationId("P_START_NOSET")
        val P_STOP : OperationId = OperationId("P_STOP")
        val P_RESET : OperationId = OperationId("P_RESET")
        val G_JOBSTATUS : OperationId = OperationId("G_JOBSTATUS")
        val G_STATUS : OperationId = OperationId("G_STATUS")
        val G_DATA : OperationId = OperationId("G_DATA")
        val P_CURRENT : OperationId = OperationId("P_CURRENT")

        val P_ALLOWPLUGUNLOCK : OperationId = OperationId("P_ALLOWPLUGUNLOCK")
        val P_CHRGMOD : OperationId = OperationId("P_CHRGMOD")

        val G_NOTIFICATION_SETTINGS : OperationId = OperationId("G_NOTIFICATION_SETTINGS")
        val P_NOTIFICATION_SETTINGS : OperationId = OperationId("P_NOTIFICATION_SETTINGS")

        /**
         * G_STATUS_ALT, G_DATA_ALT and G_JOBSTATUS_ALT repeat the texts of G_STATUS, G_DATA and
         * G_JOBSTATUS, so each pair is equal and hashes to the same bucket.
         */
        val G_STATUS_ALT : OperationId = OperationId("G_STATUS")
        val G_DATA_ALT : OperationId = OperationId("G_DATA")
        val G_JOBSTATUS_ALT : OperationId = OperationId("G_JOBSTATUS")
        val P_START_CLIMA_EL : OperationId = OperationId("P_START_CLIMA_EL")
        val P_START_CLIMA_AU : OperationId = OperationId("P_START_CLIMA_AU")
        val P_START_CLIMA_NOSET : OperationId = OperationId("P_START_CLIMA_NOSET")
        val P_STOP_ALT : OperationId = OperationId("P_STOP")
        val P_RESET_ALT : OperationId = OperationId("P_RESET")
        val P_CURRENT_ALT : OperationId = OperationId("P_CURRENT")
        val P_START_WND : OperationId = OperationId("P_START_WND")
        val P_STOP_WND : OperationId = OperationId("P_STOP_WND")
        val P_SETTINGS : OperationId = OperationId("P_SETTINGS")

        /**
         * The _ALT2 and _ALT3 entries in this and the following groups follow the same pattern:
         * new objects equal to the earlier constant with the same text.
         */
        val G_STATUS_ALT2 : OperationId = OperationId("G_STATUS")
        val G_JOBSTATUS_ALT2 : OperationId = OperationId("G_JOBSTATUS")
        val G_SETTINGS : OperationId = OperationId("G_SETTINGS")
        val P_RESET_ALT2 : OperationId = OperationId("P_RESET")
        val P_CURRENT_ALT2 : OperationId = OperationId("P_CURRENT")
        val P_SETTINGS_EL : OperationId = OperationId("P_SETTINGS_EL")
        val P_SETTINGS_AU : OperationId = OperationId("P_SETTINGS_AU")

        val G_PROFILETIMER : OperationId = OperationId("G_PROFILETIMER")
        val P_PROFILEDATA : OperationId = OperationId("P_PROFILEDATA")
        val P_TIMERDATA : OperationId = OperationId("P_TIMERDATA")
        val P_PROFILETIMERDATA : OperationId = OperationId("P_PROFILETIMERDATA")

        val G_JOBSTATUS_ALT3 : OperationId = OperationId("G_JOBSTATUS")
        val G_TIMER : OperationId = OperationId("G_TIMER")
        val G_PROFILE : OperationId = OperationId("G_PROFILE")
        val P_CURRENT_ALT3 : OperationId = OperationId("P_CURRENT")

        val G_TRIPDATA : OperationId = OperationId("G_TRIPDATA")
        val G_AGGR_TRIPDATA : OperationId = OperationId("G_AGGR_TRIPDATA")
        val D_TRIPDATA : OperationId = OperationId("D_TRIPDATA")

        val G_PERMISSIONS: OperationId = OperationId("G_PERMISSIONS")
        val G_KEYSYSTEMUSERVIEW : OperationId = OperationId("G_KEYSYSTEMUSERVIEW")
        val P_PERMISSION : OperationId = OperationId("P_PERMISSION")
        val P_VTAN : OperationId = OperationId("P_VTAN")
        val PU_PERMISSION : OperationId = OperationId("PU_PERMISSION")
        val P_PERMISSION_ACCEPT : OperationId = OperationId("P_PERMISSION_ACCEPT")
        val D_PERMISSION : OperationId = OperationId("D_PERMISSION")
        val G_MOBILEKEYS : OperationId = OperationId("G_MOBILEKEYS")
        val P_MKCREATE : OperationId = OperationId("P_MKCREATE")
        val PU_MKCONFIRM : OperationId = OperationId("PU_MKCONFIRM")
        val D_MOBILEKEY : OperationId = OperationId("D_MOBILEKEY")
        val D_SMARTCARD : OperationId = OperationId("D_SMARTCARD")
        val G_SERVICESTATUSVIEW : OperationId = OperationId("G_SERVICESTATUSVIEW")
        val G_NHIST : OperationId = OperationId("G_NHIST")
        val D_NHIST : OperationId = OperationId("D_NHIST")

        val G_VCONF : OperationId = OperationId("G_VCONF")
        val P_VCONF : OperationId = OperationId("P_VCONF")
        val S_RCALL : OperationId = OperationId("S_RCALL")

        val G_VTSSPECIALMODES : OperationId = OperationId("G_VTSSPECIALMODES")
        val P_VTSSPECIALMODES : OperationId = OperationId("P_VTSSPECIALMODES")
        val G_VTSSTATUS : OperationId = OperationId("G_VTSSTATUS")
        val G_VTSCOMMAND : OperationId = OperationId("G_VTSCOMMAND")
        val G_VTSSOCINFO : OperationId = OperationId("G_VTSSOCINFO")
        val G_VTSCERTIFICATES : OperationId = OperationId("G_VTSCERTIFICATES")
        val G_VTSCERTIFICATE : OperationId = OperationId("G_VTSCERTIFICATE")
        val G_VTSCONFIGURATION : OperationId = OperationId("G_VTSCONFIGURATION")

        val G_SAPP : OperationId = OperationId("G_SAPP")

        val G_CONFDATA : OperationId = OperationId("G_CONFDATA")
        val S_CONFDATA : OperationId = OperationId("S_CONFDATA")

        val G_PREFERENCES : OperationId = OperationId("G_PREFERENCES")
        val G_COREDATA : OperationId = OperationId("G_COREDATA")
        val G_CHRGDATA : OperationId = OperationId("G_CHRGDATA")
        val G_OPERDATA : OperationId = OperationId("G_OPERDATA")
        /**
         * Raw values here switch to camelCase; since comparison is case-sensitive, getLicenses
         * would not equal an id built from the same word in another case.
         */
        val getLicenses : OperationId = OperationId("getLicenses")
        val getVehicleStatus : OperationId = OperationId("getVehicleStatus")
        val deactivatePnC : OperationId = OperationId("deactivatePnC")
        val activatePnC : OperationId = OperationId("activatePnC")

        val getJobStatus : OperationId = OperationId("getJobStatus")

        val getStatusFrontend : OperationId = OperationId("getStatusFrontend")
        val registerContract: OperationId = OperationId("registerContract")

        val G_ACTIVEEVENTS : OperationId = OperationId("G_ACTIVEEVENTS")
        val P_START_TEST : OperationId = OperationId("P_START_TEST")
        val G_TEST_RESULT : OperationId = OperationId("G_TEST_RESULT")

        val requestExtAuthV200 : OperationId = OperationId("requestExtAuthV200")
        val completeExtAuthV200 : OperationId = OperationId("completeExtAuthV200")

        val prepareSecurityPinTransmission : OperationId = OperationId(
            "prepareSecurityPinTransmission")
        /**
         * Wraps the same text as prepareSecurityPinTransmission, so the two compare equal and
         * collapse to one entry in a set.
         */
        val prepareSecurityPinTransmission2 : OperationId = OperationId(
            "prepareSecurityPinTransmission")
        val confirmRestoredSecurityPin : OperationId = OperationId("confirmRestoredSecurityPin")
        val getPairingStatus : OperationId = OperationId("getPairingStatus")

        val ADM_SWITCH_ON : OperationId = OperationId("ADM_SWITCH_ON")
        val ADM_SWITCH_OFF : OperationId = OperationId("ADM_SWITCH_OFF")
        val SWITCH_ON : OperationId = OperationId("SWITCH_ON")
        val SWITCH_OFF : OperationId = OperationId("SWITCH_OFF")
        val registerMkiaaid : OperationId = OperationId("registerMkiaaid")

        val MDP_QUERY : OperationId = OperationId("MDP_QUERY")
        val MDP_INITIAL : OperationId = OperationId("MDP_INITIAL")
        val MDP_REQUEST : OperationId = OperationId("MDP_REQUEST")
        val MDP_REMOVE : OperationId = OperationId("MDP_REMOVE")
        val MDP_REQUEST_STATUS : OperationId = OperationId("MDP_REQUEST_STATUS")

        val GET_LAST_ACTIONS : OperationId = OperationId("GET_LAST_ACTIONS")
        val START_ACTION : OperationId = OperationId("START_ACTION")
        val STOP_ACTION : OperationId = OperationId("STOP_ACTION")
        val ACTION_REQUEST_STATUS : OperationId = OperationId("ACTION_REQUEST_STATUS")
    }

    /**
     * Equal only to another OperationId with the same rawValue; a bare String with that text is
     * not equal, so OperationId("LOCK") == LOCK is true, but LOCK.equals("LOCK") gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperationId) return false

        // String inequality here is exact and case-sensitive, with no trimming.
        if (rawValue != other.rawValue) return false

        return true
    }

    /**
     * Delegates to the string's hash so it stays consistent with equals: setOf(G_RQSTAT,
     * G_RQSTAT_ALT1, G_RQSTAT_ALT2, G_RQSTAT_ALT3) holds one element, and any of them finds the
     * same HashMap entry.
     */
    override fun hashCode(): Int {
        return rawValue.hashCode()
    }

    /**
     * Produces a debug form such as OperationId(rawValue=LOCK); code that sends or stores the
     * identifier should read rawValue instead of this text.
     */
    override fun toString(): String {
        return "OperationId(rawValue=$rawValue)"
    }
}
