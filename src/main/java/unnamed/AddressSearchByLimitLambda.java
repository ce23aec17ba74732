/*
 * A zero-argument action that starts an address search. It captures the manager, query, region, limit,
 * CompletionHandler and callback, and each invoke forwards the same values to AddressManager.h.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import technology.cariad.cat.geokit.AddressManager;
import technology.cariad.cat.geokit.GeoRegion;
import technology.cariad.cat.utility.completion.CompletionHandler;

public final class AddressSearchByLimitLambda implements Function0 {

    public final AddressManager addressManager;

    public final String query;

    public final GeoRegion geoRegion;

    public final int limit;

    public final CompletionHandler completionHandler;

    public final Function1 callback;

    public AddressSearchByLimitLambda(AddressManager addressManager, String query, GeoRegion geoRegion, int limit, CompletionHandler completionHandler, Function1 callback) {
        this.addressManager = addressManager;
        this.query = query;
        this.geoRegion = geoRegion;
        this.limit = limit;
        this.completionHandler = completionHandler;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // limit is passed as stored with no range check here; for example, 0 or a negative value
        // reaches AddressManager.h unchanged.
        return AddressManager.h(this.addressManager, this.query, this.geoRegion, this.limit, this.completionHandler, this.callback);
    }
}
