/*
 * Captures a Throwable when created. On each invoke it passes that Throwable to
 * AbstractBonjourDiscoveryManager.wifiIpFailureMessage and returns the result; the cause stays
 * fixed for the object's lifetime.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourDiscoveryErrorCall implements Function0 {
    public final Throwable cause;

    public BonjourDiscoveryErrorCall(Throwable cause) {
        this.cause = cause;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.wifiIpFailureMessage(this.cause);
    }
}
