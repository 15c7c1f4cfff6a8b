/*
 * Extends the base ad with the state of a video player screen: close, replay and skip labels, a
 * close icon, visibility and permission flags, playback time, skip and close timing, attached
 * banners and listeners. Values are only stored and read back through accessors; nothing here
 * starts playback or reacts to time passing. The constructor sets the defaults a new creative
 * reports before any setter runs.
 */
package ads.core;

import java.util.ArrayList;

import media.ImageData;

public abstract class VideoCreative extends AdBase {
    /**
     * Grows only through addBanner; getBanners hands out copies, so callers cannot change this
     * list.
     */
    private final ArrayList banners;
    private final ArrayList pendingEvents;
    private ImageData closeIcon;
    private AdListener listener;
    private AdVideoListener videoListener;
    private String closeText;
    private String replayText;
    /**
     * The default holds a %d placeholder that getSkipText returns unformatted; formatting it with
     * String.format and 5 would give "Ad can be skipped after 5s".
     */
    private String skipText;
    private boolean endCardShown;
    private boolean replayEnabled;
    private boolean closeVisible;
    private boolean ctaVisible;
    private boolean skipVisible;
    private boolean progressVisible;
    private boolean fullscreenAllowed;
    private boolean rotationAllowed;
    private boolean autoClose;
    private boolean soundEnabled;
    private float currentTime;
    /**
     * skipOffset and closeDelay start at -1, distinct from a real delay of 0, while currentTime
     * starts at 0.
     */
    private float skipOffset;
    private float closeDelay;
    private int viewedSeconds;

    /**
     * The skip, close, progress and call-to-action flags, replay and sound start true; fullscreen,
     * rotation, auto-close and the end card start false.
     */
    public VideoCreative() {
        this.banners = new ArrayList();
        this.pendingEvents = new ArrayList();
        this.listener = null;
        this.videoListener = null;
        this.closeText = "Close";
        this.replayText = "Replay";
        this.skipText = "Ad can be skipped after %ds";
        this.endCardShown = false;
        this.replayEnabled = true;
        this.closeVisible = true;
        this.ctaVisible = true;
        this.skipVisible = true;
        this.progressVisible = true;
        this.fullscreenAllowed = false;
        this.rotationAllowed = false;
        this.autoClose = false;
        this.soundEnabled = true;
        this.currentTime = 0.0F;
        this.skipOffset = -1.0F;
        this.closeDelay = -1.0F;
        this.viewedSeconds = 0;
    }

    public boolean isSkipVisible() {
        return this.skipVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setCtaVisible(boolean ctaVisible) {
        this.ctaVisible = ctaVisible;
    }

    public void setEndCardShown(boolean endCardShown) {
        this.endCardShown = endCardShown;
    }

    public void setReplayEnabled(boolean replayEnabled) {
        this.replayEnabled = replayEnabled;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    /**
     * Any string is accepted, with or without a %d placeholder, since nothing here formats it.
     */
    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setSkipOffset(float skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setCloseDelay(float closeDelay) {
        this.closeDelay = closeDelay;
    }

    public void setCloseIcon(ImageData closeIcon) {
        this.closeIcon = closeIcon;
    }

    public void setReplayText(String replayText) {
        this.replayText = replayText;
    }

    public void setVideoListener(AdVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setSkipVisible(boolean skipVisible) {
        this.skipVisible = skipVisible;
    }

    public void addBanner(AdBanner banner) {
        this.banners.add(banner);
    }

    public float getCurrentTime() {
        return this.currentTime;
    }

    public String getCloseText() {
        return this.closeText;
    }

    public String getSkipText() {
        return this.skipText;
    }

    /**
     * Returns a new shallow copy on each call, so adding to the result does not add banners to
     * this creative.
     */
    public ArrayList getBanners() {
        return new ArrayList(this.banners);
    }

    public int getViewedSeconds() {
        return this.viewedSeconds;
    }

    public ImageData getCloseIcon() {
        return this.closeIcon;
    }

    public String getReplayText() {
        return this.replayText;
    }

    public boolean isProgressVisible() {
        return this.progressVisible;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public boolean isCtaVisible() {
        return this.ctaVisible;
    }

    public boolean isEndCardShown() {
        return this.endCardShown;
    }

    public boolean isReplayEnabled() {
        return this.replayEnabled;
    }

    public boolean isCloseVisible() {
        return this.closeVisible;
    }
}
