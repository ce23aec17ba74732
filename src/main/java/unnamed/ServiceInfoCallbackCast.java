/*
 * Casts an object to NsdManager.ServiceInfoCallback; a mismatch throws ClassCastException, and
 * null passes.
 */
package unnamed;

import android.net.nsd.NsdManager;

public abstract class ServiceInfoCallbackCast {
    public static NsdManager.ServiceInfoCallback asServiceInfoCallback(Object obj) {
        return (NsdManager.ServiceInfoCallback) obj;
    }
}
