/*
 * Why the map camera moved: a user gesture, an API animation, or a move the app itself started
 * (DEV), so delegates can tell user moves from their own.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

enum class MovementReason { GESTURE, API, DEV }
