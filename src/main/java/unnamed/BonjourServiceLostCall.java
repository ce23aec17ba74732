/*
 * Holds the NsdServiceInfo of a lost service. Each time invoke runs, it returns
 * AbstractBonjourDiscoveryManager.c2pServiceLostMessage for that same info object, whose reference
 * is fixed at construction.
 */
package unnamed;

import android.net.nsd.NsdServiceInfo;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourServiceLostCall implements Function0 {
    public final NsdServiceInfo serviceInfo;

    public BonjourServiceLostCall(NsdServiceInfo nsdServiceInfo) {
        this.serviceInfo = nsdServiceInfo;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.c2pServiceLostMessage(this.serviceInfo);
    }
}
