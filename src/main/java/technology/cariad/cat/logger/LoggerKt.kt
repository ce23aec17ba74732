/*
 * Declares a top-level logger value: an L.ModuleName built from the string "Logger".
 */
package technology.cariad.cat.logger

val logger = L.ModuleName("Logger")
