/*
 * Joins tag and message as "tag: message" and writes the line at the plain log level.
 */
package ads.core;

import rs.core.MpLoggerKt;

/** Tagged ad debug lines, through the app's logger. */
public final class AdLogger {
    private AdLogger() {}

    public static void d(String tag, String message) {
        MpLoggerKt.log(tag + ": " + message);
    }
}
