/*
 * A service that can also be refreshed through Refreshable.
 */
package uk.co.obtenix.mybentley.common.service.data

import uk.co.obtenix.mybentley.util.loadables.Refreshable

interface RefreshableService : Service, Refreshable
