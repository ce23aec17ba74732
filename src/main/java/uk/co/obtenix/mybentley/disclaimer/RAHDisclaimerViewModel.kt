/*
 * Reuses the shared engine disclaimer title; nextTimer defaults to null, which leaves the
 * fragment's timer section hidden.
 */
package uk.co.obtenix.mybentley.disclaimer

import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class RAHDisclaimerViewModel(
    disclaimerConfirmedCallback: () -> Unit,
    nextTimer: OffsetDateTime? = null
) : EngineDisclaimerViewModel(
    R.string.engine_disclaimer_title.getAppString(),
    nextTimer,
    disclaimerConfirmedCallback
)
