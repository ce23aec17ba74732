/*
 * Declares the GeoKit logger module name that Coordinate uses when it logs errors.
 */
package technology.cariad.cat.geokit

import technology.cariad.cat.logger.L

internal val moduleName: L.ModuleName = L.ModuleName("GeoKit")
