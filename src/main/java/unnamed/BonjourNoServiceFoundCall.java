/*
 * A stateless Function0 returning the result of
 * AbstractBonjourDiscoveryManager.noServiceFoundMessage, recomputed on every invoke because
 * nothing is stored.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourNoServiceFoundCall implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.noServiceFoundMessage();
    }
}
