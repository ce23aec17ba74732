/*
 * Declares RhmiPreferenceManager as an interface with no members to implement.
 */
package technology.cariad.cat.rhmi.manager

interface RhmiPreferenceManager {
    var lastUsedMediaContextId: String?
}
