/*
 * A mutable holder for the current result endpoint: getCurrent returns whatever setCurrent last
 * stored, and null before any call.
 */
package config;

import model.ResultEndpoint;

/** Holds the endpoint of the current result, null while none is known. */
public class ResultProvider {
    private ResultEndpoint current;

    public ResultEndpoint getCurrent() {
        return current;
    }

    public void setCurrent(ResultEndpoint current) {
        this.current = current;
    }
}
