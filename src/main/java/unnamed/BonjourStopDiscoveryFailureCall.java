/*
 * A stateless Function0 whose invoke calls
 * AbstractBonjourDiscoveryManager.stopDiscoveryFailureMessage and returns its result unchanged,
 * calling it anew every time.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourStopDiscoveryFailureCall implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.stopDiscoveryFailureMessage();
    }
}
