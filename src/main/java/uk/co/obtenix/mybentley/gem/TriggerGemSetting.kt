/*
 * Abstract GemSetting base with no state; implementing the contract is left to subclasses.
 */
package uk.co.obtenix.mybentley.gem

abstract class TriggerGemSetting : GemSetting
