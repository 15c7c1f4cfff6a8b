/*
 * A mutable holder for the session endpoint, shared by whoever holds the store.
 */
package store;

import model.SessionEndpoint;

/** The session's endpoint, null until known; read and written under this store's lock. */
public class EndpointStore {
    public SessionEndpoint endpoint;
}
