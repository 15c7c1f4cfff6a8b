package di;

import config.ConfigSource;
import config.ResultProvider;
import config.SessionState;
import config.UrlModeSource;
import l8.h_2;

/** The app's object graph: one lazily made instance, whose parts are made lazily too. */
public final class AppGraph {
    public static final Companion Companion = new Companion();
    public static final h_2 graphLazy = new h_2(AppGraph::new);

    public final h_2 backendConfig = new h_2(ConfigSource::new);
    public final h_2 urlMode = new h_2(UrlModeSource::new);
    public final h_2 results = new h_2(ResultProvider::new);
    public final h_2 session = new h_2(SessionState::new);

    private AppGraph() {}

    public static final class Companion {
        private Companion() {}

        public AppGraph get() {
            return (AppGraph) graphLazy.getValue();
        }
    }
}
