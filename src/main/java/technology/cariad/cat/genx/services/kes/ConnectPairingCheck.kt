/*
 * Returns true only when the vehicle is reachable and reports a Car2PhoneMode that is neither null
 * nor pairingActive.
 */
package technology.cariad.cat.genx.services.kes

import kotlin.Pair
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.Reachability

internal suspend fun connectPairingCheck(
    pair: Pair<Reachability, Car2PhoneMode?>
): Boolean = pair.first == Reachability.REACHABLE &&
        pair.second != null &&
        pair.second != Car2PhoneMode.pairingActive
