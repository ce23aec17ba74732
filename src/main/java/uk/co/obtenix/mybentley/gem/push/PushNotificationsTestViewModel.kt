/*
 * Abstract view model with no members, used as the fragment's state type.
 */
package uk.co.obtenix.mybentley.gem.push

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class PushNotificationsTestViewModel: AndroidViewModel()
