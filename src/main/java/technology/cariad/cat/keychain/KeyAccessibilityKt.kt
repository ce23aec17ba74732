/*
 * Maps each accessibility class to its alias prefix and name; these when expressions have no else
 * branch, so every new subclass needs a case.
 */
package technology.cariad.cat.keychain

fun getKeyPrefix(accessibility: KeyAccessibility) = when (accessibility) {
    is KeyAccessibilityAlways -> KeyAccessibilityAlways.PREFIX
    is KeyAccessibilityBiometric -> KeyAccessibilityBiometric.PREFIX
}

fun getKeyName(accessibility: KeyAccessibility) = when (accessibility) {
    is KeyAccessibilityAlways -> KeyAccessibilityAlways.NAME
    is KeyAccessibilityBiometric -> KeyAccessibilityBiometric.NAME
}
