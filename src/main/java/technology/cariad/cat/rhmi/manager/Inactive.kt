package technology.cariad.cat.rhmi.manager

import technology.cariad.cat.rhmi.app.RhmiAppBundle

/**
 * This data class contains a [RhmiAppBundle] and it represents an inactive media app.
 */
internal data class Inactive(val app: RhmiAppBundle)
