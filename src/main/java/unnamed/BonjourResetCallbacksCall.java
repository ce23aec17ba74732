/*
 * A stateless Function0 that returns whatever
 * AbstractBonjourDiscoveryManager.resetCallbacksMessage produces, calling it again on each invoke
 * rather than caching the result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourResetCallbacksCall implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.resetCallbacksMessage();
    }
}
