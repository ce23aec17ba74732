package technology.cariad.cat.telemetry.attributes

/**
 * Vehicle attributes. This class contains all attributes that AttributesRegistry keeps for one
 * VIN.
 */
abstract class VehicleAttributes
