/*
 * Receives a list of addresses and forwards it to AddressManager.e, together with the manager,
 * limit, CompletionHandler, callback, query and region captured at construction.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;

import technology.cariad.cat.geokit.AddressManager;
import technology.cariad.cat.geokit.GeoRegion;
import technology.cariad.cat.utility.completion.CompletionHandler;

public final class AddressSearchListLambda implements Function1 {

    public final AddressManager addressManager;

    public final int limit;

    public final CompletionHandler completionHandler;

    public final Function1 callback;

    public final String query;

    public final GeoRegion geoRegion;

    public AddressSearchListLambda(AddressManager addressManager, int limit, CompletionHandler completionHandler, Function1 callback, String query, GeoRegion geoRegion) {
        this.addressManager = addressManager;
        this.limit = limit;
        this.completionHandler = completionHandler;
        this.callback = callback;
        this.query = query;
        this.geoRegion = geoRegion;
    }

    @Override
    public final Object invoke(Object addresses) {
        // The argument must be a List or null, or it throws ClassCastException. The list is passed
        // on as the same object, not a copy.
        return AddressManager.e(this.addressManager, this.limit, this.completionHandler, this.callback, this.query, this.geoRegion, (List) addresses);
    }
}
