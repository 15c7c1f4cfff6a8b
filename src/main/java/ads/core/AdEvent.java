/*
 * Keeps only the type string given at construction, and it cannot change afterwards.
 */
package ads.core;

/** An event recorded on an ad node, told apart by its type. */
public class AdEvent {
    private final String type;

    public AdEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
