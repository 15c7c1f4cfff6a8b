/*
 * Checks how the backend base URL follows the shared URL mode. Session mode reads the session
 * endpoint, result mode reads the current result, and both fall back to a fixed URL when nothing
 * is set. That state lives in shared graph singletons, so tearDown resets the mode, the result and
 * the endpoint after each test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import config.ResultProvider;
import config.SessionState;
import config.UrlModeSource;
import di.AppGraph;
import kotlin.NoWhenBranchMatchedException;
import model.ResultEndpoint;
import model.SessionEndpoint;
import model.UrlModes;

import org.junit.After;
import org.junit.Test;

public class BackendUrlProviderImplTest {
    private static final String FALLBACK = "https://payments.example:8443/store/mobile/";
    private final AppGraph graph = AppGraph.Companion.get();
    private final UrlModeSource modes = (UrlModeSource) graph.urlMode.getValue();
    private final ResultProvider results = (ResultProvider) graph.results.getValue();
    private final SessionState session = (SessionState) graph.session.getValue();

    @After
    public void tearDown() {
        modes.setMode(UrlModes.SESSION);
        results.setCurrent(null);
        session.endpointStore.endpoint = null;
    }

    @Test
    public void sessionModeReadsSessionEndpointElseFallback() {
        BackendUrlProviderImpl provider = new BackendUrlProviderImpl();
        // With no endpoint set yet, the fallback is returned.
        assertEquals(FALLBACK, provider.getBaseUrl());
        session.endpointStore.endpoint = new SessionEndpoint("https://session/");
        assertEquals("https://session/", provider.getBaseUrl());
        // An endpoint with a null URL also falls back.
        session.endpointStore.endpoint = new SessionEndpoint(null);
        assertEquals(FALLBACK, provider.baseUrl(null));
    }

    @Test
    public void resultModeReadsCurrentResultOnNextCallElseFallback() {
        BackendUrlProviderImpl provider = new BackendUrlProviderImpl();
        session.endpointStore.endpoint = new SessionEndpoint("https://session/");
        modes.setMode(UrlModes.RESULT);
        // In result mode the session endpoint is ignored, and with no result the fallback is
        // returned.
        assertEquals(FALLBACK, provider.getBaseUrl());
        results.setCurrent(new ResultEndpoint("https://result/"));
        // The provider reads the mode and its source on each call, so a result set after
        // construction is picked up.
        assertEquals("https://result/", provider.baseUrl(null));
    }

    @Test
    public void unknownModeThrows() {
        modes.setMode("other");
        // An unrecognised mode matches no when branch and throws on the first URL request.
        assertThrows(NoWhenBranchMatchedException.class, () -> new BackendUrlProviderImpl().getBaseUrl());
    }
}
