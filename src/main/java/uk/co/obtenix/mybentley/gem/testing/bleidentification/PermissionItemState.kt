/*
 * The state of one permission row on the BLE identification test screen, with the text shown and
 * the colour it is shown in (green granted, grey off, red denied).
 */
package uk.co.obtenix.mybentley.gem.testing.bleidentification

import androidx.compose.ui.graphics.Color

enum class PermissionItemState(val text: String, val color: Color) {
    GRANTED("Granted", Color(0xFF2E7D32)),
    OFF("Off", Color(0xFF757575)),
    DENIED("Denied", Color(0xFFC62828))
}
