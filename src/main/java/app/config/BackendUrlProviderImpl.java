/*
 * Supplies the payment library's base URL according to the app graph's current URL mode. The URL
 * comes from the session endpoint store or from the current result endpoint, with a fixed address
 * as fallback when neither has an endpoint.
 */
package app.config;

import com.sdkit.paylib.paylibpayment.api.config.BackendUrlProvider;
import com.sdkit.paylib.paylibpayment.api.domain.entity.PaylibContext;

import config.ConfigSource;

import di.AppGraph;

import kotlin.NoWhenBranchMatchedException;

import model.ResultEndpoint;
import model.SessionEndpoint;
import model.UrlModes;

import store.EndpointStore;

public final class BackendUrlProviderImpl implements BackendUrlProvider {

    /**
     * Taken once from the app graph at construction.
     */
    public final ConfigSource config;

    public BackendUrlProviderImpl() {
        this.config = AppGraph.Companion.get().backendConfig.getValue();
    }

    @Override
    public final String getBaseUrl() {
        String base;
        // Position of the current mode in UrlModes: 0 reads the session store, 1 reads the current
        // result endpoint, and any other index throws NoWhenBranchMatchedException.
        int mode = UrlModes.indexOf(AppGraph.Companion.get().urlMode.getValue().getMode());
        if (mode != 0) {
            if (mode != 1) {
                throw new NoWhenBranchMatchedException();
            }
            ResultEndpoint endpoint = AppGraph.Companion.get().results.getValue().getCurrent();
            if (endpoint != null) {
                base = endpoint.baseUrl;
            } else {
                base = null;
            }
        } else {
            EndpointStore store = AppGraph.Companion.get().session.getValue().endpointStore;
            SessionEndpoint endpoint;
            // The endpoint is read while holding the store's own monitor.
            synchronized (store) {
                endpoint = store.endpoint;
            }
            if (endpoint != null) {
                base = endpoint.baseUrl;
            } else {
                base = null;
            }
        }
        if (base == null) {
            // Fallback when no endpoint is known yet
            base = "https://payments.example:8443/store/mobile/";
        }
        return base;
    }

    @Override
    public final String baseUrl(PaylibContext paylibContext) {
        // Delegates to the interface's default behaviour, passing this provider.
        return BackendUrlProvider.DefaultImpls.baseUrl(this, paylibContext);
    }
}
