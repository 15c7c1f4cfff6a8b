/*
 * Reports car UI mode: getData returns a map with "isc" set to "1" when the device is in car mode,
 * and an empty map otherwise.
 */
package ads.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

import provider.ProviderContext;

public class UiModeDataProvider extends DataProvider {

    public Map getData(ProviderContext connectionProvider, Context context) {
        Map hashMap = new HashMap();
        if (isCarMode(context)) {
            hashMap.put("isc", "1");
        }
        return hashMap;
    }

    public static boolean isCarMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not car mode, and so does any other mode type, such as
        // normal or television.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            return true;
        }
        return false;
    }
}
