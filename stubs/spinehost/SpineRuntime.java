// Stand-in for the native spine host: it hands out spine manager ids and tracks which are live.
package spinehost;

import java.util.HashSet;
import java.util.Set;

public final class SpineRuntime {
    public static final Bridge bridge = new Bridge();

    private SpineRuntime() {
    }

    public static final class Bridge {
        public final NativeApi nativeApi = new NativeApi();

        /** True when the id is a live manager. */
        public boolean checkConsistency(long id) {
            return nativeApi.live.contains(id);
        }
    }

    public static final class NativeApi {
        private final Set<Long> live = new HashSet<>();
        private long nextId = 1;

        public synchronized long createSpineManager(String name) {
            long id = nextId++;
            live.add(id);
            return id;
        }

        public synchronized void destroySpineManager(long id) {
            live.remove(id);
        }
    }
}
