package technology.cariad.cat.telemetry.attributes

/**
 * User attributes. This class contains all attributes that AttributesRegistry keeps for one user
 * id.
 */
abstract class UserAttributes
