/*
 * A phone-to-car message: its payload and the definition (ID, address, priority) it is sent with.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

interface P2CMessage : MessageImplementation {
    val definition: MessageDefinition
}
