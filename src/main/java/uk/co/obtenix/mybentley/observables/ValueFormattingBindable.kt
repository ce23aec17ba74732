/*
 * Combines FormattingBindable with a readable nullable value of type T.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.ValueBindable

interface ValueFormattingBindable<T : Any> : FormattingBindable, ValueBindable<T?>
