/*
 * Empty abstract base that declares no members, state or behaviour.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

abstract class BasePoiSyncService
