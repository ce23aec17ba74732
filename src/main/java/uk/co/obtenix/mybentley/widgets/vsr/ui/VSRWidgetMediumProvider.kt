/*
 * Widget provider that always renders VSR widgets at the medium size.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

class VSRWidgetMediumProvider : VSRWidgetBaseProvider(VSRWidgetViewBuilder.WidgetSize.MEDIUM)
