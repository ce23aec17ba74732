/*
 * Abstract GemSetting declaring nothing beyond the interface it implements.
 */
package uk.co.obtenix.mybentley.gem

abstract class ShowDetailOptionGemSetting : GemSetting
