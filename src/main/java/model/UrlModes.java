/*
 * Keeps the two url mode strings in a fixed list so that a mode can be turned into its position.
 */
package model;

import java.util.Arrays;
import java.util.List;

/** The url modes, in order: the session endpoint, then the result endpoint. */
public final class UrlModes {
    public static final String SESSION = "session";
    public static final String RESULT = "result";
    private static final List<Object> MODES = Arrays.asList(SESSION, RESULT);

    private UrlModes() {}

    /** The mode's index, -1 for an unknown mode. */
    public static int indexOf(Object mode) {
        // Matches by equals, so "result" gives 1 and null gives -1.
        return MODES.indexOf(mode);
    }
}
