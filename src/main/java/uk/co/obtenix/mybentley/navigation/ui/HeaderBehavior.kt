/*
 * Marker type: ContentBehavior lays its child out below any view whose behavior implements it.
 */
package uk.co.obtenix.mybentley.navigation.ui

interface HeaderBehavior
