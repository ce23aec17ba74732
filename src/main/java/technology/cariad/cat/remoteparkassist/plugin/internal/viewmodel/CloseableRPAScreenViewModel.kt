/*
 * A screen view model the plugin closes when its screen is replaced.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import java.io.Closeable
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel

internal interface CloseableRPAScreenViewModel : RPAScreenViewModel, Closeable
