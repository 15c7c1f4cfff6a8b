/*
 * Both methods put "ads: " before the message; errors go to the severe level and debug lines to
 * the plain log.
 */
package ads.core;

import rs.core.MpLoggerKt;

/** Ad log lines, through the app's logger. */
public final class AdLog {
    private AdLog() {}

    public static void error(String message) {
        MpLoggerKt.severe("ads: " + message);
    }

    public static void debug(String message) {
        MpLoggerKt.log("ads: " + message);
    }
}
