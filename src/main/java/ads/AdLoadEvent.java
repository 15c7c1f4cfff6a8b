/*
 * Load event that carries an error code, which starts at -1 until set.
 */
package ads;

public final class AdLoadEvent extends rs.core.event.Event {
    public int errorCode = -1;

    public AdLoadEvent() {
        super("AdLoadEvent");
    }
}
