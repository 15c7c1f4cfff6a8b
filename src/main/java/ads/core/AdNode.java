/*
 * Represents one node of an ad tree tied to a slot name and key, holding child nodes, recorded
 * events, a list of ads, an optional native ad and media data, plus numeric values and status
 * flags. Nodes come from create or createNamed; addChild, addEvent and addAds grow the lists, and
 * getEventsByType and getAds read them back. Most numeric fields start at -1 so an unset value
 * differs from a real 0, and each Boolean flag stays null until set so "never recorded" differs
 * from false. Almost all fields are public, so they can also be written directly, bypassing the
 * setters.
 */
package ads.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class AdNode {
    /**
     * Filled through addEvent, which only accepts AdEvent; getEventsByType casts every element to
     * AdEvent, so anything else placed in this public list would make that cast fail.
     */
    public final ArrayList events;
    /**
     * Each node gets its own tracker, created in the constructor and never replaced.
     */
    public final EventTracker eventTracker;

    /**
     * Null when the node is built through createNamed.
     */
    public final String slotKey;
    public final String slotName;
    /**
     * Returned live by getChildren, unlike getAds, which copies; addChild appends without setting
     * the child's parent or depth.
     */
    public final ArrayList children;
    /**
     * -1 means unset; the constructor assigns the same value again.
     */
    public int priority = -1;
    public int sortOrder;
    public int limit;
    public int offset;
    public int position;
    /**
     * The one integer the constructor leaves at 0 rather than -1.
     */
    public int depth;
    public float score;
    public float confidence;
    public float scale;
    public boolean terminal;
    public boolean expanded;
    public String type;
    public String nodeId;
    /**
     * Null until setAds or the first addAds; getAds returns a copy, while setAds and addAds keep
     * the caller's list object itself.
     */
    public ArrayList ads;
    public ArrayList extraAds;
    public AdNode parent;
    public AdMediaData mediaData;
    public com.my.target.NativeAd nativeAd;
    /**
     * Each Boolean flag is null until its setter runs, giving three states: unset, true or false.
     */
    public Boolean accepted;
    public Boolean completed;
    public Boolean dismissed;
    public Boolean expired;
    public Boolean ready;
    public Boolean shown;
    public Boolean muted;
    public Boolean rewarded;
    public Boolean clicked;
    public Boolean skipped;
    public Boolean viewed;
    public Boolean started;

    public EventTracker getEventTracker() {
        return this.eventTracker;
    }

    public void setTerminal(boolean terminal) {
        this.terminal = terminal;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOffset() {
        return this.offset;
    }

    public boolean isTerminal() {
        return this.terminal;
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public Boolean getExpired() {
        return this.expired;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    /**
     * Builds empty children and event lists and a fresh tracker; ads, extraAds, parent and all
     * Boolean flags stay null.
     */
    public AdNode(String slotName, String slotKey) {
        this.children = new ArrayList();
        this.events = new ArrayList();
        this.eventTracker = EventTracker.create();
        this.priority = -1;
        this.sortOrder = -1;
        this.limit = -1;
        this.offset = -1;
        this.position = -1;
        this.score = -1.0F;
        this.confidence = -1.0F;
        this.scale = -1.0F;
        this.slotName = slotName;
        this.slotKey = slotKey;
    }

    public static AdNode create(String name, String key) {
        return new AdNode(name, key);
    }

    /**
     * Same as create(name, null): a node with no slot key.
     */
    public static AdNode createNamed(String name) {
        return create(name, null);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public float getScale() {
        return this.scale;
    }

    public Boolean getAccepted() {
        return this.accepted;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDismissed(Boolean dismissed) {
        this.dismissed = dismissed;
    }

    public Boolean getReady() {
        return this.ready;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public Boolean getDismissed() {
        return this.dismissed;
    }

    public Boolean getViewed() {
        return this.viewed;
    }

    public void setSkipped(Boolean skipped) {
        this.skipped = skipped;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Boolean getShown() {
        return this.shown;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public void setRewarded(Boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setClicked(Boolean clicked) {
        this.clicked = clicked;
    }

    public int getDepth() {
        return this.depth;
    }

    public Boolean getCompleted() {
        return this.completed;
    }

    public Boolean getClicked() {
        return this.clicked;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public AdNode getParent() {
        return this.parent;
    }

    public Boolean getMuted() {
        return this.muted;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public float getScore() {
        return this.score;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShown(Boolean shown) {
        this.shown = shown;
    }

    public int getPriority() {
        return this.priority;
    }

    public com.my.target.NativeAd getNativeAd() {
        return this.nativeAd;
    }

    public int getPosition() {
        return this.position;
    }

    public void setNativeAd(com.my.target.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setExtraAds(ArrayList extraAds) {
        this.extraAds = extraAds;
    }

    public int getLimit() {
        return this.limit;
    }

    public Boolean getRewarded() {
        return this.rewarded;
    }

    public float getConfidence() {
        return this.confidence;
    }

    public Boolean getSkipped() {
        return this.skipped;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this node.
     */
    public ArrayList getExtraAds() {
        return this.extraAds;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setAds(ArrayList ads) {
        this.ads = ads;
    }

    public String getType() {
        return this.type;
    }

    public void setConfidence(float value) {
        this.confidence = value;
    }

    public void setMediaData(AdMediaData mediaData) {
        this.mediaData = mediaData;
    }

    public void addChild(AdNode child) {
        this.children.add(child);
    }

    public Boolean getStarted() {
        return this.started;
    }

    public void addEvent(AdEvent event) {
        this.events.add(event);
    }

    /**
     * If no list is held yet, the given list itself is adopted, even when null, and later calls
     * append into that same object, so the caller's list grows too. Example: addAds(a) with a =
     * [x], then addAds(b) with b = [y], leaves a = [x, y]. A null argument is ignored once a list
     * exists.
     */
    public void addAds(ArrayList moreAds) {
        if (this.ads == null) {
            this.ads = moreAds;
            return;
        }

        if (moreAds != null) {
            this.ads.addAll(moreAds);
        }
    }

    /**
     * Scans the events in insertion order and keeps those whose getType equals eventType,
     * returning a new list that is empty when nothing matches. eventType must be non-null because
     * equals is called on it; an event whose type is null simply does not match.
     */
    public ArrayList getEventsByType(String eventType) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.events.iterator();

        while (iterator.hasNext()) {
            AdEvent event;
            if (eventType.equals((event = (AdEvent) iterator.next()).getType())) {
                result.add(event);
            }
        }

        return result;
    }

    /**
     * Returns a shallow copy, so callers can add or remove entries without touching this node;
     * returns null, not an empty list, when no ads were ever set.
     */
    public ArrayList getAds() {
        return this.ads != null ? new ArrayList(this.ads) : null;
    }

    public AdMediaData getMediaData() {
        return this.mediaData;
    }
}
