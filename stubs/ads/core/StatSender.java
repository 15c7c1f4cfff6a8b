// Stand-in for the ad SDK's stat sender, which would send stat urls over the network.
// Here it records each batch it is given and logs it.
package ads.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rs.core.MpLoggerKt;

public final class StatSender {
    private static final List<List> sent = new ArrayList<>();

    private StatSender() {}

    public static void send(List stats, Context context) {
        sent.add(new ArrayList(stats));
        MpLoggerKt.log("StatSender: send " + stats);
    }

    /** The batches given so far, oldest first. */
    public static List<List> getSent() {
        return new ArrayList<>(sent);
    }

    public static void clear() {
        sent.clear();
    }
}
