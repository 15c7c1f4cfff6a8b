/*
 * A single, lazily built object graph: AppGraph.Companion.get() creates it on the first call and
 * returns the same instance after that. Each part is a separate lazy, so a part is built only when
 * its getValue is first called. Kotlin's lazy is synchronized by default, so concurrent first
 * calls still build one instance.
 */
package di;

import config.ConfigSource;
import config.ResultProvider;
import config.SessionState;
import config.UrlModeSource;
import kotlin.Lazy;
import kotlin.LazyKt;

/** The app's object graph: one lazily made instance, whose parts are made lazily too. */
public final class AppGraph {
    public static final Companion Companion = new Companion();
    public static final Lazy<AppGraph> graphLazy = LazyKt.lazy(AppGraph::new);

    public final Lazy<ConfigSource> backendConfig = LazyKt.lazy(ConfigSource::new);
    public final Lazy<UrlModeSource> urlMode = LazyKt.lazy(UrlModeSource::new);
    public final Lazy<ResultProvider> results = LazyKt.lazy(ResultProvider::new);
    public final Lazy<SessionState> session = LazyKt.lazy(SessionState::new);

    private AppGraph() {}

    public static final class Companion {
        private Companion() {}

        public AppGraph get() {
            return graphLazy.getValue();
        }
    }
}
