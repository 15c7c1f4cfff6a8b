/*
 * Subclasses build the map from both contexts; the map is raw, so its keys and values are untyped.
 */
package ads.core;

import android.content.Context;

import java.util.Map;

import provider.ProviderContext;

/** Supplies key/value data about the device for ad requests. */
public abstract class DataProvider {
    public abstract Map getData(ProviderContext providerContext, Context context);
}
