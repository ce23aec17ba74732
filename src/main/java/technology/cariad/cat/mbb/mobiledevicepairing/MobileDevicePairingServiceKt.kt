/*
 * Holds the shared endpoint template that both pairing requests append their paths to.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint("bs/remotestart/v1/mdp/{vin}/")
