/*
 * Declares an empty abstract type with no members, usable only through subclasses.
 */
package de.ixmevex.compose.widgets

abstract class EditModeState
