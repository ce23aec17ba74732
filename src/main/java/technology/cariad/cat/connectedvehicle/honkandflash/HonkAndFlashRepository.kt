/*
 * Marker type for honk-and-flash data access, implemented once for each HTTP client kind.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

sealed interface HonkAndFlashRepository
