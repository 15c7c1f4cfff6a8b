/*
 * Carries the session's endpoint store, made once with each SessionState and never replaced.
 */
package config;

import store.EndpointStore;

/** State of the payment session. */
public class SessionState {
    public final EndpointStore endpointStore = new EndpointStore();
}
