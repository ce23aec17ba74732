/*
 * Abstract GemSetting adding nothing; name, bindable and isEnabled come from subclasses.
 */
package uk.co.obtenix.mybentley.gem

abstract class FooterGemSetting : GemSetting
