/*
 * Abstract GemSetting with no members of its own; subclasses supply everything.
 */
package uk.co.obtenix.mybentley.gem

abstract class EnableGemSetting : GemSetting
