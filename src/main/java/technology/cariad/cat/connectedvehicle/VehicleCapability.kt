/*
 * Describes a capability tied to one vehicle by its VIN, together with its connector and a
 * resolver from identifiers to capabilities.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

public interface VehicleCapability<Id : Capability.Identifier> {
  public val id: Id

  public val vin: String

  public val connector: ConnectedVehicle.Connector

  public val capabilityResolver: (Capability.Identifier) -> Capability<*>?
}
