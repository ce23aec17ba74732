/*
 * A car-to-phone message: its payload and the definition (ID, address, priority) it was sent with.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages

interface C2PMessage : MessageImplementation {
    val definition: MessageDefinition
}
