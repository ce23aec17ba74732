/*
 * Widget provider that always renders VSR widgets at the large size.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

class VSRWidgetLargeProvider : VSRWidgetBaseProvider(VSRWidgetViewBuilder.WidgetSize.LARGE)
