/*
 * Runs under Robolectric to check JSON colour parsing and two device data providers. The network
 * provider is fed shadow NetworkInfo objects with a chosen type, type name and subtype name. The
 * UI mode provider is checked before and after the shadow switches to car mode.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataProvidersTest {
    /**
     * The Robolectric application context, whose system services the shadows control.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void optColorParsesColourElseKeepsDefault() throws Exception {
        JSONObject json = new JSONObject("{\"bg\":\"#ff0000\",\"empty\":\"\",\"bad\":\"reddish\"}");
        assertEquals(Color.RED, JsonParser.optColor(json, "bg", Color.BLUE));
        // Empty, missing and unparseable values all return the given default instead of throwing.
        assertEquals(Color.BLUE, JsonParser.optColor(json, "empty", Color.BLUE));
        assertEquals(Color.BLUE, JsonParser.optColor(json, "missing", Color.BLUE));
        assertEquals(Color.BLUE, JsonParser.optColor(json, "bad", Color.BLUE));
    }

    private static NetworkInfo network(int type, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for the type name, so it is written by reflection.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        // Sets only the subtype name and keeps the LTE subtype code.
        info.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, subtypeName);
        return info;
    }

    @Test
    public void networkInfoGivesMobileSubtypeOtherTypeNameOrNothing() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfoDataProvider provider = new NetworkInfoDataProvider();

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE"));
        // Passes null as the first argument and relies on the context.
        Map data = provider.getData(null, context);
        assertEquals("MOBILE", data.get("connection"));
        // On mobile, the connection type is the subtype name, not the type name.
        assertEquals("LTE", data.get("connection_type"));

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
        // Off mobile, the type name is reported instead, even when the subtype name is null.
        assertEquals("WIFI", provider.getData(null, context).get("connection_type"));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the result is an empty map rather than null.
        assertTrue(provider.getData(null, context).isEmpty());
    }

    @Test
    public void uiModeMarksOnlyCarMode() {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        UiModeDataProvider provider = new UiModeDataProvider();
        // In the default mode the provider adds nothing.
        assertTrue(provider.getData(null, context).isEmpty());
        shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        // Car mode adds the single isc entry, set to 1.
        assertEquals(Map.of("isc", "1"), provider.getData(null, context));
    }
}
