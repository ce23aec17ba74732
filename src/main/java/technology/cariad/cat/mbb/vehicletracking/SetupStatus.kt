/*
 * How far the vehicle tracking system is set up for the vehicle, as the setup status request reads
 * it from the service status and the backend's answer.
 */
package technology.cariad.cat.mbb.vehicletracking

enum class SetupStatus {
    NOT_SETUP,
    PENDING,
    MISSING_LICENSE,
    SETUP,
    SETUP_AND_PROVISIONING
}
