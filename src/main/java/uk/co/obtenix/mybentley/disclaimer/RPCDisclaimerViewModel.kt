/*
 * Same as RAHDisclaimerViewModel: it uses the shared engine disclaimer title, and a null default
 * nextTimer keeps the timer section hidden.
 */
package uk.co.obtenix.mybentley.disclaimer

import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class RPCDisclaimerViewModel(
    disclaimerConfirmedCallback: () -> Unit,
    nextTimer: OffsetDateTime? = null
) : EngineDisclaimerViewModel(
    R.string.engine_disclaimer_title.getAppString(),
    nextTimer,
    disclaimerConfirmedCallback
)
