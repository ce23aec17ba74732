/*
 * Abstract GemSetting with an empty body; concrete subclasses implement the interface.
 */
package uk.co.obtenix.mybentley.gem

abstract class ShowDetailGemSetting : GemSetting
