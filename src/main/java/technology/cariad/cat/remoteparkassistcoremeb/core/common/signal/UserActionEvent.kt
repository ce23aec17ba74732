/*
 * Marks a user action event: a plain UserAction or one that carries data.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

interface UserActionEvent
