/*
 * Holds the settings for one ad: a list of items, content, an event tracker, a play text and a
 * placement slot. The constructor is private, so instances come only from create(). Every field
 * starts null except the play text, and callers fill them through the setters.
 */
package ads.core;

import java.util.ArrayList;
import java.util.List;

import ads.AdPlacement;

public class AdConfig extends AdBase {
    private final List items = new ArrayList();
    private AdContent content;
    private EventTracker tracker;
    /**
     * Default used until setPlayText replaces it; the setter accepts any value, null included.
     */
    private String playText = "Try to play";
    private AdPlacement slot;

    private AdConfig() {}

    public static AdConfig create() {
        return new AdConfig();
    }

    public void addItem(AdItem adItem) {
        items.add(adItem);
    }

    public AdContent getContent() {
        return content;
    }

    public EventTracker getTracker() {
        return tracker;
    }

    public String getPlayText() {
        return playText;
    }

    public List getItems() {
        // Returns a shallow copy, so adding to or clearing the returned list leaves this config's
        // items unchanged; addItem is the only way to add one.
        return new ArrayList(items);
    }

    public AdPlacement getSlot() {
        return slot;
    }

    public void setContent(AdContent AdContent) {
        this.content = AdContent;
    }

    public void setTracker(EventTracker eventListener) {
        this.tracker = eventListener;
    }

    public void setPlayText(String playText) {
        this.playText = playText;
    }

    public void setSlot(AdPlacement slot) {
        this.slot = slot;
    }
}
