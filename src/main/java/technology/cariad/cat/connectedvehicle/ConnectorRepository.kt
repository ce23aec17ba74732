package technology.cariad.cat.connectedvehicle

/**
 * The repository to manage capabilities and their operations.
 */
internal interface ConnectorRepository
