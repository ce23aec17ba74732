/*
 * Declares the shared endpoint template with brand, country and VIN placeholders.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint("bs/rhf/v1/{brand}/{country}/vehicles/{vin}/")
