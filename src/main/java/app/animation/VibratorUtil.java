/*
 * Reports whether the device can vibrate. When BuildChecks.supportsVibratorCheck() allows, it asks
 * the Vibrator; otherwise it only checks that the vibrator service exists.
 */
package app.animation;

import android.content.Context;
import android.os.Vibrator;

public abstract class VibratorUtil {
    public static boolean hasVibrator(Context context) {
        if (BuildChecks.supportsVibratorCheck()) {
            return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
        } else {
            return context.getSystemService(Context.VIBRATOR_SERVICE) != null;
        }
    }
}
