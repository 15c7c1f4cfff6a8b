/*
 * Holds a single shared CORE channel, created once when the class loads.
 */
package channels;

public abstract class Channels {
    private static final Channel CORE = new Channel("CORE");

    public static final Channel getCore() {
        return CORE;
    }
}
