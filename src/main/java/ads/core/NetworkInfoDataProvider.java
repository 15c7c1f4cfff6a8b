/*
 * Describes the active network in a map: "connection" gets the network's type name, and
 * "connection_type" gets the subtype name for mobile networks or the type name for any other kind.
 * A failure, such as a missing network-state permission, is logged, and whatever was collected so
 * far is returned.
 */
package ads.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import provider.ProviderContext;

public class NetworkInfoDataProvider extends DataProvider {

    /**
     * Synchronized on this instance, so concurrent calls run one at a time.
     */
    @Override
    synchronized public Map getData(ProviderContext connectionProvider, Context context) {
        NetworkInfo activeNetworkInfo;
        Map hashMap = new HashMap();
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } else {
                activeNetworkInfo = null;
            }
            // With no active network, nothing is added and an empty map is returned.
            if (activeNetworkInfo != null) {
                hashMap.put("connection", activeNetworkInfo.getTypeName());
                putConnectionType(hashMap, activeNetworkInfo);
            }
        } catch (Throwable th) {
            AdLog.debug("NetworkInfoDataProvider: No permissions for access to network state");
        }
        return hashMap;
    }

    public final void putConnectionType(Map map, NetworkInfo networkInfo) {
        String subtypeName;
        // Type 0 is ConnectivityManager.TYPE_MOBILE, where the subtype name is more specific. For
        // example, an LTE network gives connection "MOBILE" and connection_type "LTE", while Wi-Fi
        // gives "WIFI" for both. A null name becomes an empty string, so the key never holds null.
        if (networkInfo.getType() == 0) {
            if (networkInfo.getSubtypeName() != null) {
                subtypeName = networkInfo.getSubtypeName();
            } else {
                subtypeName = "";
            }
        } else if (networkInfo.getTypeName() != null) {
            subtypeName = networkInfo.getTypeName();
        } else {
            subtypeName = "";
        }
        map.put("connection_type", subtypeName);
    }
}
