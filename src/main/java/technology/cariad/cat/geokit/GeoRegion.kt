package technology.cariad.cat.geokit

import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Abstract base class for geographic regions.
 */
abstract class GeoRegion: JSONSerializable
