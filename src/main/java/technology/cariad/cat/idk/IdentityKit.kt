/*
 * Declares the logger module name used for the Identity Kit connector.
 */
package technology.cariad.cat.idk

import technology.cariad.cat.logger.L

val moduleName = L.ModuleName("IdentityKitConnector")
