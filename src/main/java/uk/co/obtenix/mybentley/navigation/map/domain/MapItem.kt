/*
 * Items a map controller keeps in its lists: a point drawn on the map, and an item drawn on a map
 * of type [Map].
 */
package uk.co.obtenix.mybentley.navigation.map.domain

interface MapPoint<T>

interface MapItem<Map>
