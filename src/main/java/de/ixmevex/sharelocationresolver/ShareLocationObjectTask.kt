/*
 * Declares a top-level logger module name, ShareLocationResolver, for this package.
 */
package de.ixmevex.sharelocationresolver

import technology.cariad.cat.logger.L

val moduleName = L.ModuleName("ShareLocationResolver")
