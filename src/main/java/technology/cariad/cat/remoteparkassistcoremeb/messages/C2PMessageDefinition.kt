/*
 * The fixed identity of a car-to-phone message type.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

interface C2PMessageDefinition : MessageDefinition
