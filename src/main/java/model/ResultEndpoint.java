/*
 * Holds one immutable base url for the result endpoint; nothing here checks its value.
 */
package model;

/** An endpoint with the base url of the payment backend. */
public class ResultEndpoint {
    public final String baseUrl;

    public ResultEndpoint(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
