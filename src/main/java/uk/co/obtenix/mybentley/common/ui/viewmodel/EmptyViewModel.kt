/*
 * Concrete view model with no state or behaviour beyond its base class.
 */
package uk.co.obtenix.mybentley.common.ui.viewmodel

class EmptyViewModel : AndroidViewModel()
