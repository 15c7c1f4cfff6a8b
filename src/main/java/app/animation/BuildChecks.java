/*
 * Each check compares the device's SDK level with a fixed version code, so callers can skip an API
 * the device lacks.
 */
package app.animation;

import android.os.Build;

/** Platform checks for the animation helpers. */
public final class BuildChecks {
    private BuildChecks() {}

    /** Transitions need API 14. */
    public static boolean supportsTransitions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Vibrator.hasVibrator needs API 11. */
    public static boolean supportsVibratorCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
