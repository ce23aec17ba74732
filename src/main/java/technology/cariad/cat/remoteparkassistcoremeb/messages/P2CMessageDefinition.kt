/*
 * The fixed identity of a phone-to-car message type.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

interface P2CMessageDefinition : MessageDefinition
