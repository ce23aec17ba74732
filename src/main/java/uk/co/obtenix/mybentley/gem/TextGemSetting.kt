/*
 * Abstract GemSetting base whose subclasses must provide name, bindable and isEnabled.
 */
package uk.co.obtenix.mybentley.gem

abstract class TextGemSetting : GemSetting
