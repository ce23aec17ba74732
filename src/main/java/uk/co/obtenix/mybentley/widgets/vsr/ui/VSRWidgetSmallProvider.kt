/*
 * Widget provider that always renders VSR widgets at the small size.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

class VSRWidgetSmallProvider : VSRWidgetBaseProvider(VSRWidgetViewBuilder.WidgetSize.SMALL)
