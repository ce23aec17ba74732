/*
 * A Function1 that holds an IdentityKit.Connector. On invoke it passes its argument to
 * ValueSink.consume, then returns the result of the static canHandleAssertionError called with the
 * stored connector.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import technology.cariad.cat.idk.IdentityKit;

public final class IdentityKitConnectorCall implements Function1 {
    public final IdentityKit.Connector connector;

    public IdentityKitConnectorCall(IdentityKit.Connector connector) {
        this.connector = connector;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object o) {
        ValueSink.consume(o);
        return IdentityKit.Connector.canHandleAssertionError(this.connector, null);
    }
}
