/*
 * A mutable holder for the url mode: it starts at UrlModes.SESSION and keeps whatever setMode last
 * stored.
 */
package config;

import model.UrlModes;

/** Which endpoint the backend url comes from (a UrlModes mode); the session endpoint at first. */
public class UrlModeSource {
    private Object mode = UrlModes.SESSION;

    public Object getMode() {
        return mode;
    }

    public void setMode(Object mode) {
        this.mode = mode;
    }
}
