/*
 * Abstract GemSetting marker adding no members; subclasses implement name, bindable, isEnabled.
 */
package uk.co.obtenix.mybentley.gem

abstract class BottomSheetGemSetting : GemSetting
