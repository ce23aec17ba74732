/*
 * Acts as a continuation for an address lookup. It stores the AddressManager, the region, the query, a
 * CompletionHandler and a callback. When a Result arrives, it casts it and forwards everything to
 * AddressManager.d, reusing the same query and handler on every invocation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import technology.cariad.cat.geokit.AddressManager;
import technology.cariad.cat.geokit.GeoRegion;
import technology.cariad.cat.utility.completion.CompletionHandler;
import technology.cariad.cat.utility.result.Result;

public final class AddressSearchLambda implements Function1 {

    public final AddressManager addressManager;

    public final GeoRegion geoRegion;

    public final String query;

    public final CompletionHandler completionHandler;

    public final Function1 callback;

    public AddressSearchLambda(AddressManager addressManager, GeoRegion geoRegion, String query, CompletionHandler completionHandler, Function1 callback) {
        this.addressManager = addressManager;
        this.geoRegion = geoRegion;
        this.query = query;
        this.completionHandler = completionHandler;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result) {
        // A non-Result argument throws ClassCastException; null passes.
        return AddressManager.d(this.addressManager, this.geoRegion, this.query, this.completionHandler, this.callback, (Result) result);
    }
}
