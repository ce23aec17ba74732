/*
 * A value bindable whose value can also be assigned, not only read.
 */
package de.ixmevex.bindables

interface MutableBindable<T>: ValueBindable<T> {
    override var value: T
}
