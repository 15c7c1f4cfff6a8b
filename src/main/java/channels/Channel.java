/*
 * Holds a channel's name, fixed at construction.
 */
package channels;

public final class Channel {
    public final String name;

    public Channel(String name) {
        this.name = name;
    }
}
