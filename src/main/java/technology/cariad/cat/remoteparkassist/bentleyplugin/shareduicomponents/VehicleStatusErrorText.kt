/*
 * Translates parking-assist error values into message key pairs, a title key and an optional body
 * key, without resolving any text itself. Interruption errors and parking-failed errors each go
 * through one `when` that picks a fixed pair and wraps it in ErrorText. Connection failures inside
 * a parking-failed error are handed to the connectionErrorKeys extension, which switches on the
 * connection status. connectionLostKeys is the shared fallback for unmapped, unknown or absent
 * cases in all three mappers, so editing it changes every one of those paths at once. Nothing is
 * stored between calls; each call is a lookup.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFailedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.ConnectionErrorStatus

/**
 * Reads the status held in value and returns (titleKey, textKey). The `when` is an expression with
 * no else, so the build fails until every ConnectionErrorStatus case has a branch. Bare names are
 * matched by equality, while UnsupportedRpaVersionError is matched by type, whatever its version.
 */
fun ParkingFailedError.Connection.connectionErrorKeys(): Pair<String, String?> = when (value) {
    ConnectionErrorStatus.AntennaVersionOutdated -> Pair("parking_failed_antenna_version_outdated_title", "parking_failed_antenna_version_outdated_text")
    ConnectionErrorStatus.AppVersionOutdated -> Pair("parking_failed_app_version_outdated_title", "parking_failed_app_version_outdated_text")
    ConnectionErrorStatus.BackgroundActivityError -> Pair("parking_failed_background_activity_title", "parking_failed_background_activity_text")
    ConnectionErrorStatus.ConnectionEstablishmentError -> Pair("parking_failed_connection_establishment_failed_title", "parking_failed_connection_establishment_failed_text")
    // NoError and UnknownError have no wording of their own. A Connection error carrying NoError
    // yields (parking_failed_connection_lost_title, parking_failed_connection_lost_text), the same
    // pair as ConnectionLostError.
    ConnectionErrorStatus.ConnectionLostError, ConnectionErrorStatus.NoError, ConnectionErrorStatus.UnknownError -> connectionLostKeys()
    // Every reported RPA version gets the unsupported-version message.
    is ConnectionErrorStatus.UnsupportedRpaVersionError ->
        Pair("parking_failed_unsupported_rpa_version_title", "parking_failed_unsupported_rpa_version_text")
    // Every pair this function returns has a non-null body key.
    ConnectionErrorStatus.PlayProtectionError -> Pair("parking_failed_play_protection_title", "parking_failed_play_protection_text")
}

/**
 * Maps an interruption error to ErrorText through a `when` with no else, so adding an
 * InterruptionError case stops compilation here until it is mapped. Branches written with `is`
 * match a whole subtype whatever data it carries. Bare names are compared by equality and must be
 * objects for the `when` to count as exhaustive.
 */
internal fun interruptionErrorText(error: InterruptionError): ErrorText {
    // The branches produce both Pair<String, String> and Pair<String, Nothing?>. Because
    // kotlin.Pair is covariant, the result type is inferred as Pair<String, String?>, which lets
    // the null body key below sit beside the others before destructuring.
    val (titleKey, textKey) = when (error) {
        is InterruptionError.AirSuspensionHeightNio -> Pair("interruption_air_suspension_height_nio_title", "interruption_air_suspension_height_nio_text")
        // This is the only case that yields no body key, so ErrorText gets a title key with a null
        // textKey.
        InterruptionError.BadConnectionQuality -> Pair("interruption_bad_connection_quality_title", null)
        is InterruptionError.ChargeLevelLow -> Pair("interruption_charge_level_low_title", "interruption_charge_level_low_text")
        is InterruptionError.ChargingPlugPlugged -> Pair("interruption_charging_plug_plugged_title", "interruption_charging_plug_plugged_text")
        is InterruptionError.CountryNotAllowed -> Pair("interruption_country_not_allowed_title", "interruption_country_not_allowed_text")
        is InterruptionError.DoorsAndFlaps -> Pair("interruption_doors_and_flaps_title", "interruption_doors_and_flaps_text")
        // This case gets no interruption_ key. It reuses the parking_failed_connection_lost pair
        // from connectionLostKeys and so shows the same wording as a lost connection.
        InterruptionError.DriveActivationThresholdNotReached -> connectionLostKeys()
        is InterruptionError.FunctionNotAvailable -> Pair("interruption_function_not_available_title", "interruption_function_not_available_text")
        is InterruptionError.GarageDoorOpen -> Pair("interruption_garage_door_open_title", "interruption_garage_door_open_text")
        is InterruptionError.InteractionDetected -> Pair("interruption_interaction_detected_title", "interruption_interaction_detected_text")
        is InterruptionError.InternalPPErrorKeyAuthorizerOrMalfunction -> Pair("interruption_pp_error_key_authorizer_title", "interruption_pp_error_key_authorizer_text")
        is InterruptionError.IntrusionVehicleSystem -> Pair("interruption_intervention_vehicle_system_title", "interruption_intervention_vehicle_system_text")
        is InterruptionError.KABVokoVkmOn -> Pair("interruption_kab_voko_vkm_on_title", "interruption_kab_voko_vkm_on_text")
        is InterruptionError.KABVovoVkmOff -> Pair("interruption_kab_voko_vkm_off_title", "interruption_kab_voko_vkm_off_text")
        is InterruptionError.KeyInsideInterior -> Pair("interruption_key_inside_interior_title", "interruption_key_inside_interior_text")
        is InterruptionError.KeyOutOfRange -> Pair("interruption_key_out_of_range_title", "interruption_key_out_of_range_text")
        is InterruptionError.KeySwitchOperated -> Pair("interruption_key_switch_operated_title", "interruption_key_switch_operated_text")
        is InterruptionError.MalFunction -> Pair("interruption_malfunction_title", "interruption_malfunction_text")
        is InterruptionError.MaxDistanceReached -> Pair("interruption_max_distance_reached_title", "interruption_max_distance_reached_text")
        is InterruptionError.MaxMovesReached -> Pair("interruption_max_moves_reached_title", "interruption_max_moves_reached_text")
        InterruptionError.MultiTouch -> Pair("interruption_multi_touch_detected_title", "interruption_multi_touch_detected_text")
        is InterruptionError.MultipleKeysDetected -> Pair("interruption_multiple_keys_detected_title", "interruption_multiple_keys_detected_text")
        is InterruptionError.NoContinuationOfTheJourney -> Pair("interruption_no_continuation_of_the_journey_title", "interruption_no_continuation_of_the_journey_text")
        is InterruptionError.ObstacleDetected -> Pair("interruption_obstacle_detected_title", "interruption_obstacle_detected_text")
        is InterruptionError.OffRoadActive -> Pair("interruption_off_road_active_title", "interruption_off_road_active_text")
        is InterruptionError.PPErrorKeyAuthorizer -> Pair("interruption_pp_error_key_authorizer_title", "interruption_pp_error_key_authorizer_text")
        is InterruptionError.PPLossPOSOK -> Pair("interruption_pp_loss_pos_ok_title", "interruption_pp_loss_pos_ok_text")
        is InterruptionError.ParkingSpaceTooSmall -> Pair("interruption_parking_space_too_small_title", "interruption_parking_space_too_small_text")
        is InterruptionError.ReceptionObstructed -> Pair("interruption_reception_obstructed_title", "interruption_reception_obstructed_text")
        // InternalPPErrorKeyAuthorizerOrMalfunction and PPErrorKeyAuthorizer above both resolve to
        // the interruption_pp_error_key_authorizer pair, so their messages are identical. Changing
        // one branch's keys without the other separates them.
        InterruptionError.ReverseNotPossible -> Pair("interruption_reverse_not_possible_title", "interruption_reverse_not_possible_text")
        is InterruptionError.RouteNotTrained -> Pair("interruption_route_not_trained_title", "interruption_route_not_trained_text")
        InterruptionError.ScenarioSelectionFailed -> Pair("interruption_scenario_selection_failed_title", "interruption_scenario_selection_failed_text")
        is InterruptionError.ShuntingAreaTooSmall -> Pair("interruption_shunting_area_too_small_title", "interruption_shunting_area_too_small_text")
        is InterruptionError.StandbyIncreasedDrivingResistance -> Pair("interruption_standby_increased_driving_resistance_title", "interruption_standby_increased_driving_resistance_text")
        is InterruptionError.TerminationByGWSM -> Pair("interruption_termination_by_gwsm_title", "interruption_termination_by_gwsm_text")
        is InterruptionError.TerminationEscIntervention -> Pair("interruption_termination_esc_intervention_title", "interruption_termination_esc_intervention_text")
        is InterruptionError.TerminationIncreasedDrivingResistance -> Pair("interruption_termination_increased_driving_resistance_title", "interruption_termination_increased_driving_resistance_text")
        is InterruptionError.TerminationTSKGradient -> Pair("interruption_termination_tsk_gradient_title", "interruption_termination_tsk_gradient_text")
        is InterruptionError.Timeout -> Pair("interruption_timeout_title", "interruption_timeout_text")
        is InterruptionError.TrafficDetected -> Pair("interruption_traffic_detected_title", "interruption_traffic_detected_text")
        is InterruptionError.TrailerDetected -> Pair("interruption_trailer_detected_title", "interruption_trailer_detected_text")
    }
    // The destructured keys are passed on unchanged; no lookup or fallback happens at this step.
    return ErrorText(titleKey, textKey)
}

/**
 * Maps a parking-failed error, or its absence, to ErrorText. The parameter is nullable and null
 * has its own branch, so callers can pass a missing error directly. The `when` still has no else,
 * so a new ParkingFailedError case must be mapped here as well. For example,
 * parkingFailedErrorText(null) gives ErrorText("parking_failed_connection_lost_title",
 * "parking_failed_connection_lost_text").
 */
internal fun parkingFailedErrorText(error: ParkingFailedError?): ErrorText {
    // Every branch here yields a non-null body key, including the Connection branch, since
    // connectionErrorKeys never returns a null one.
    val (titleKey, textKey) = when (error) {
        is ParkingFailedError.AirSuspensionHeightNio -> Pair("parking_failed_air_suspension_height_nio_title", "parking_failed_air_suspension_height_nio_text")
        is ParkingFailedError.ChargeLevelLow -> Pair("parking_failed_charge_level_low_title", "parking_failed_charge_level_low_text")
        is ParkingFailedError.ChargingPlugPlugged -> Pair("parking_failed_charging_plug_plugged_title", "parking_failed_charging_plug_plugged_text")
        is ParkingFailedError.Connection -> error.connectionErrorKeys()
        is ParkingFailedError.CountryNotAllowed -> Pair("parking_failed_country_not_allowed_title", "parking_failed_country_not_allowed_text")
        is ParkingFailedError.DoorsAndFlaps -> Pair("parking_failed_doors_and_flaps_title", "parking_failed_doors_and_flaps_text")
        is ParkingFailedError.FunctionNotAvailable -> Pair("parking_failed_function_not_available_title", "parking_failed_function_not_available_text")
        is ParkingFailedError.GarageDoorOpen -> Pair("parking_failed_garage_door_open_title", "parking_failed_garage_door_open_text")
        is ParkingFailedError.InteractionDetected -> Pair("parking_failed_interaction_detected_title", "parking_failed_interaction_detected_text")
        // The key says engine_start where the case name says MotorStart, so a search for the name
        // alone will not find these strings.
        ParkingFailedError.InternalMotorStartTimeout -> Pair("parking_failed_engine_start_timeout_title", "parking_failed_engine_start_timeout_text")
        is ParkingFailedError.InternalPPErrorKeyAuthorizerOrMalfunction -> Pair("parking_failed_pp_error_key_authorizer_title", "parking_failed_pp_error_key_authorizer_text")
        ParkingFailedError.InternalTouchDiagnosisDidTimeout -> Pair("parking_failed_touch_diagnosis_timeout_title", "parking_failed_touch_diagnosis_timeout_text")
        is ParkingFailedError.IntrusionVehicleSystem -> Pair("parking_failed_intervention_vehicle_system_title", "parking_failed_intervention_vehicle_system_text")
        is ParkingFailedError.KABVokoVkmOn -> Pair("parking_failed_kab_voko_vkm_on_title", "parking_failed_kab_voko_vkm_on_text")
        is ParkingFailedError.KABVovoVkmOff -> Pair("parking_failed_kab_voko_vkm_off_title", "parking_failed_kab_voko_vkm_off_text")
        is ParkingFailedError.KeyInsideInterior -> Pair("parking_failed_key_inside_interior_title", "parking_failed_key_inside_interior_text")
        is ParkingFailedError.KeyOutOfRange -> Pair("parking_failed_key_out_of_range_title", "parking_failed_key_out_of_range_text")
        is ParkingFailedError.KeySwitchOperated -> Pair("parking_failed_key_switch_operated_title", "parking_failed_key_switch_operated_text")
        is ParkingFailedError.MalFunction -> Pair("parking_failed_malfunction_title", "parking_failed_malfunction_text")
        is ParkingFailedError.MaxDistanceReached -> Pair("parking_failed_max_distance_reached_title", "parking_failed_max_distance_reached_text")
        is ParkingFailedError.MaxMovesReached -> Pair("parking_failed_max_moves_reached_title", "parking_failed_max_moves_reached_text")
        is ParkingFailedError.MultipleKeysDetected -> Pair("parking_failed_multiple_keys_detected_title", "parking_failed_multiple_keys_detected_text")
        is ParkingFailedError.NoContinuationOfTheJourney -> Pair("parking_failed_no_continuation_of_the_journey_title", "parking_failed_no_continuation_of_the_journey_text")
        is ParkingFailedError.ObstacleDetected -> Pair("parking_failed_obstacle_detected_title", "parking_failed_obstacle_detected_text")
        is ParkingFailedError.OffRoadActive -> Pair("parking_failed_off_road_active_title", "parking_failed_off_road_active_text")
        is ParkingFailedError.PPErrorKeyAuthorizer -> Pair("parking_failed_pp_error_key_authorizer_title", "parking_failed_pp_error_key_authorizer_text")
        is ParkingFailedError.PPLossPOSOK -> Pair("parking_failed_pp_loss_pos_ok_title", "parking_failed_pp_loss_pos_ok_text")
        is ParkingFailedError.ParkingSpaceTooSmall -> Pair("parking_failed_parking_space_too_small_title", "parking_failed_parking_space_too_small_text")
        is ParkingFailedError.ReceptionObstructed -> Pair("parking_failed_reception_obstructed_title", "parking_failed_reception_obstructed_text")
        is ParkingFailedError.RouteNotTrained -> Pair("parking_failed_route_not_trained_title", "parking_failed_route_not_trained_text")
        is ParkingFailedError.ShuntingAreaTooSmall -> Pair("parking_failed_shunting_area_too_small_title", "parking_failed_shunting_area_too_small_text")
        is ParkingFailedError.StandbyIncreasedDrivingResistance -> Pair("parking_failed_standby_increased_driving_resistance_title", "parking_failed_standby_increased_driving_resistance_text")
        is ParkingFailedError.TerminationByGWSM -> Pair("parking_failed_termination_by_gwsm_title", "parking_failed_termination_by_gwsm_text")
        is ParkingFailedError.TerminationEscIntervention -> Pair("parking_failed_termination_esc_intervention_title", "parking_failed_termination_esc_intervention_text")
        is ParkingFailedError.TerminationIncreasedDrivingResistance -> Pair("parking_failed_termination_increased_driving_resistance_title", "parking_failed_termination_increased_driving_resistance_text")
        is ParkingFailedError.TerminationTSKGradient -> Pair("parking_failed_termination_tsk_gradient_title", "parking_failed_termination_tsk_gradient_text")
        is ParkingFailedError.Timeout -> Pair("parking_failed_timeout_title", "parking_failed_timeout_text")
        is ParkingFailedError.TrafficDetected -> Pair("parking_failed_traffic_detected_title", "parking_failed_traffic_detected_text")
        is ParkingFailedError.TrailerDetected -> Pair("parking_failed_trailer_detected_title", "parking_failed_trailer_detected_text")
        // A null error shows the same connection-lost pair that Connection errors produce for
        // ConnectionLostError, NoError or UnknownError.
        null -> connectionLostKeys()
    }
    return ErrorText(titleKey, textKey)
}

/**
 * Serves as the fallback for connectionErrorKeys, interruptionErrorText and
 * parkingFailedErrorText. The declared type keeps the second key nullable so it matches the other
 * branches' Pair<String, String?>, yet the value returned always has both keys set.
 */
fun connectionLostKeys(): Pair<String, String?> = Pair(
    "parking_failed_connection_lost_title",
    "parking_failed_connection_lost_text"
)
