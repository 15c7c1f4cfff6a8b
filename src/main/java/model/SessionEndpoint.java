/*
 * Holds one immutable base url for the session endpoint; nothing here checks its value.
 */
package model;

/** An endpoint with the base url of the payment backend. */
public class SessionEndpoint {
    public final String baseUrl;

    public SessionEndpoint(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
