/*
 * Names the vehicle parameters as typed constants around their raw string values. Because
 * ParameterId is a data class, equality and hashing compare rawValue only. A constant and a
 * ParameterId built from the same string are therefore interchangeable as map keys or in
 * comparisons. Several constants share one raw value, so they are equal to each other.
 */
package technology.cariad.cat.mbb.rolesandrights

/**
 * Identifier of a vehicle parameter, wrapping its raw value.
 */
data class ParameterId(val rawValue: String) {

    /**
     * Each constant is created once, when the companion object is first accessed. The raw values
     * are used exactly as written, with case preserved. For example, "zoneSettingSupportedFL"
     * differs from "zoneSettingSupportedFl".
     */
    companion object {
        val auxDisclaimerRequired: ParameterId = ParameterId(rawValue = "auxDisclaimerRequired")

        val stepSizeAdjustingTimerTime: ParameterId = ParameterId(rawValue = "stepSizeAdjustingTimerTime")

        val heaterSourceSelectionAllowed: ParameterId = ParameterId(rawValue = "heaterSourceSelectionAllowed")

        val climateTimerCount: ParameterId = ParameterId(rawValue = "climateTimerCount")

        val chargeTimerCount: ParameterId = ParameterId(rawValue = "chargeTimerCount")

        /**
         * The FL, FR, RL and RR suffixes are part of the raw value. The four ids are distinct
         * keys.
         */
        val zoneSettingSupportedFL: ParameterId = ParameterId(rawValue = "zoneSettingSupportedFL")

        val zoneSettingSupportedFR: ParameterId = ParameterId(rawValue = "zoneSettingSupportedFR")

        val zoneSettingSupportedRL: ParameterId = ParameterId(rawValue = "zoneSettingSupportedRL")

        val zoneSettingSupportedRR: ParameterId = ParameterId(rawValue = "zoneSettingSupportedRR")

        val mirrorWindowHeatingSupported: ParameterId = ParameterId(rawValue = "mirrorWindowHeatingSupported")

        val changeTargetTemperatureSupported: ParameterId = ParameterId(rawValue = "changeTargetTemperatureSupported")

        val allowMultipleClimatisationTimers: ParameterId = ParameterId(rawValue = "allowMultipleClimatisationTimers")

        val oilInfoSupported: ParameterId = ParameterId(rawValue = "oilInfoSupported")

        val oilLevelSupported: ParameterId = ParameterId(rawValue = "oilLevelSupported")

        val warningMessagesSupported: ParameterId = ParameterId(rawValue = "warningMessagesSupported")

        val electricRangeSupportedVSR: ParameterId = ParameterId(rawValue = "electricRangeSupportedVSR")

        val fuelLevelSupported: ParameterId = ParameterId(rawValue = "fuelLevelSupported")

        val combustionRangeSupported: ParameterId = ParameterId(rawValue = "combustionRangeSupported")

        val electricRangeSupportedRBC: ParameterId = ParameterId(rawValue = "electricRangeSupportedRBC")

        val ledGreenBlink2GreenPulse: ParameterId = ParameterId(rawValue = "ledGreenBlink2GreenPulse")

        val chargingModeSupported: ParameterId = ParameterId(rawValue = "chargingModeSupported")

        val chargeRateSupported: ParameterId = ParameterId(rawValue = "chargeRateSupported")

        val chargingPowerSupported: ParameterId = ParameterId(rawValue = "chargingPowerSupported")

        val chargeTargetTimeSupported: ParameterId = ParameterId(rawValue = "chargeTargetTimeSupported")

        val chargeModeSelectionSupported: ParameterId = ParameterId(rawValue = "chargeModeSelectionSupported")

        val maxRemainingChargingTime: ParameterId = ParameterId(rawValue = "maxRemainingChargingTime")

        val remainingClimateTimeSupported: ParameterId = ParameterId(rawValue = "remainingClimateTimeSupported")

        val maxNumberOfProfiles: ParameterId = ParameterId(rawValue = "maxNumberOfProfiles")

        val minSOCActivated: ParameterId = ParameterId(rawValue = "minSOCActivated")

        val stepSizeAdjustingTargetSOC: ParameterId = ParameterId(rawValue = "stepSizeAdjustingTargetSOC")

        val minValueTargetSOC: ParameterId = ParameterId(rawValue = "minValueTargetSOC")

        val usePrivateCurrentSupported: ParameterId = ParameterId(rawValue = "usePrivateCurrentSupported")

        /**
         * It has the same raw value as zoneSettingSupportedFL. The two constants compare equal,
         * and a lookup by either one finds the same entry.
         */
        val zoneSettingSupportedFLAlt: ParameterId = ParameterId(rawValue = "zoneSettingSupportedFL")

        /**
         * It is equal to zoneSettingSupportedFR because the raw strings match.
         */
        val zoneSettingSupportedFRAlt: ParameterId = ParameterId(rawValue = "zoneSettingSupportedFR")

        /**
         * It is equal to zoneSettingSupportedRL because the raw strings match.
         */
        val zoneSettingSupportedRLAlt: ParameterId = ParameterId(rawValue = "zoneSettingSupportedRL")

        /**
         * It is equal to zoneSettingSupportedRR because the raw strings match.
         */
        val zoneSettingSupportedRRAlt: ParameterId = ParameterId(rawValue = "zoneSettingSupportedRR")

        val zeroEmissionDistanceSupported: ParameterId = ParameterId(rawValue = "zeroEmissionDistanceSupported")

        val fuelConsumptionSupported: ParameterId = ParameterId(rawValue = "fuelConsumptionSupported")

        val profileCount: ParameterId = ParameterId(rawValue = "profileCount")

        val activeProfileCount: ParameterId = ParameterId(rawValue = "activeProfileCount")

        /**
         * It shares the raw value "profileCount" with profileCount, so the two constants are equal
         * and hash alike.
         */
        val profileCountAlt: ParameterId = ParameterId(rawValue = "profileCount")

        /**
         * It shares the raw value "activeProfileCount" with activeProfileCount, so the two
         * constants are equal.
         */
        val activeProfileCountAlt: ParameterId = ParameterId(rawValue = "activeProfileCount")

        val timerTransformationUTC: ParameterId = ParameterId(rawValue = "timerTransformationUTC")

        /**
         * This raw value is written in snake_case, unlike the camelCase values around it. Any
         * string compared against it must use the same spelling.
         */
        val additionalChargingSettings: ParameterId = ParameterId(rawValue = "additional_charging_settings")

        val electricConsumptionSupported: ParameterId = ParameterId(rawValue = "electricConsumptionSupported")

        /**
         * Whether the auxiliary heater may climatise; "1" allows it.
         */
        val climatisationParameter: ParameterId = ParameterId(rawValue = "climatisationEnabled")
    }
}
