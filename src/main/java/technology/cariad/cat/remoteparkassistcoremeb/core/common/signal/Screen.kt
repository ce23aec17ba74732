/*
 * The screens of the park-assist flow.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class Screen {
    CONNECTION_ESTABLISHMENT,
    TOUCH_DIAGNOSIS,
    SCENARIO_SELECTION,
    DRIVE_ACTIVATION,
    DRIVE,
    DRIVE_CORRECTION,
    PARKING_FAILED,
    PARKING_FINISHED
}
