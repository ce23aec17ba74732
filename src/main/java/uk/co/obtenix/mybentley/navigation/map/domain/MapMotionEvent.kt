/*
 * Marks the start, finish and in-between steps of a map motion.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

/**
 * API-agnostic map motion event.
 */
sealed class MapMotionEvent {
    class Start : MapMotionEvent()
    class Finish : MapMotionEvent()
    class Move : MapMotionEvent()
}
