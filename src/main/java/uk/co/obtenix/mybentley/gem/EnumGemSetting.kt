/*
 * Abstract GemSetting generic over an enum type T, adding no members.
 */
package uk.co.obtenix.mybentley.gem

abstract class EnumGemSetting<T : Enum<*>> : GemSetting
