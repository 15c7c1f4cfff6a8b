/*
 * Reads a color from a JSON field, falling back to a default that the caller supplies.
 */
package ads.core;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class JsonParser {
    public static int optColor(JSONObject jsonObject, String str, int defaultValue) {
        String optString = jsonObject.optString(str);
        // optString returns an empty string for an absent key, so the default is kept; a string
        // that Color.parseColor rejects is logged and also keeps the default.
        if (!TextUtils.isEmpty(optString)) {
            try {
                defaultValue = Color.parseColor(optString);
            } catch (Throwable th) {
                AdLog.error("JsonParser: Error parsing color " + optString);
            }
        }
        return defaultValue;
    }
}
