/*
 * Captures the details of a discovered service: name, TXT record bytes, type, IPv4 address and
 * port. On invoke it passes them to AbstractBonjourDiscoveryManager.potentialClientUpdateMessage
 * and returns the result.
 */
package unnamed;

import java.net.Inet4Address;

import kotlin.jvm.functions.Function0;

import technology.cariad.cat.genx.wifi.bonjour.AbstractBonjourDiscoveryManager;

public final class BonjourPotentialClientUpdateCall implements Function0 {
    public final Inet4Address address;
    public final int port;
    public final String serviceName;
    public final String serviceType;
    public final byte[] txtRecord;

    public BonjourPotentialClientUpdateCall(String serviceName, byte[] txtRecord, String serviceType, Inet4Address address, int port) {
        this.serviceName = serviceName;
        // The byte array is stored by reference with no copy here, so changes the caller makes
        // before invoke runs are seen by the forwarded call.
        this.txtRecord = txtRecord;
        this.serviceType = serviceType;
        this.address = address;
        this.port = port;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AbstractBonjourDiscoveryManager.potentialClientUpdateMessage(this.serviceName, this.txtRecord, this.serviceType, this.address, this.port);
    }
}
