/*
 * Abstract GemSetting subtype declaring no extra members or behaviour of its own.
 */
package uk.co.obtenix.mybentley.gem

abstract class SectionGemSetting : GemSetting
