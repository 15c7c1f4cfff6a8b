/*
 * Holds the content and display state of one ad: text fields, images, media data, a native ad
 * object, size, format and flags, each read and written through plain accessors. The constructor
 * gives text fields empty strings and the platform "web", so those getters return non-null until a
 * setter stores null. The click, tracking, deep link and video URLs, bundle id, button text,
 * images and media data start null. getButtonText is the only getter that computes a value,
 * falling back on the platform. Each instance builds its own event tracker and config once, and
 * neither can be replaced.
 */
package ads.core;

import media.ImageData;

public abstract class AdBase {
    /**
     * Created in the constructor and final with no setter, so every call to getEventTracker on
     * this ad returns the same tracker.
     */
    private final EventTracker eventTracker;
    /**
     * Like the tracker, built once per instance by the constructor and returned as is by
     * getAdConfig.
     */
    private final AdConfig2 adConfig;
    protected ImageData mainImage;
    protected ImageData iconImage;
    protected AdMediaData mediaData;
    protected String title;
    protected String description;
    protected String domain;
    protected String category;
    protected String disclaimer;
    protected String subtitle;
    protected String sponsor;
    protected String bundleId;
    protected String bannerUrl;
    protected String price;
    protected String clickUrl;
    protected String trackingUrl;
    protected String deepLink;
    /**
     * Left null by the constructor so getButtonText can tell an unset label from a set one; an
     * empty string counts as set and is returned as is.
     */
    protected String buttonText;
    /**
     * Starts as AdFormat.DEFAULT; setFormat stores any value, null included, without checking.
     */
    protected AdFormat format;
    /**
     * rating, duration, width, height and aspectRatio are not assigned by the constructor, so they
     * read 0 until their setters run.
     */
    protected float rating;
    protected int duration;
    protected int width;
    protected int height;
    protected boolean enabled;
    /**
     * Decides the default button label: only the exact string "store" yields "Install".
     */
    protected String platform;
    protected String store;
    protected boolean muted;
    protected float aspectRatio;
    protected boolean loaded;
    /**
     * Starts true, unlike loaded, muted and enabled, which start false.
     */
    private boolean visible;
    protected com.my.target.NativeAd nativeAd;
    private String videoUrl;

    /**
     * Sets the values the getters return before any setter runs: "" for the text fields, "web" for
     * platform, DEFAULT for format, visible true, and loaded, muted and enabled false.
     */
    public AdBase() {
        this.title = "";
        this.description = "";
        this.domain = "";
        this.category = "";
        this.disclaimer = "";
        this.subtitle = "";
        this.sponsor = "";
        this.platform = "web";
        this.bannerUrl = "";
        this.format = AdFormat.DEFAULT;
        this.loaded = false;
        this.muted = false;
        this.enabled = false;
        this.price = "";
        this.store = "";
        this.visible = true;
        this.eventTracker = EventTracker.create();
        this.adConfig = AdConfig2.create();
    }

    public AdConfig2 getAdConfig() {
        return this.adConfig;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setNativeAd(com.my.target.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setFormat(AdFormat format) {
        this.format = format;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Setters store values without validation; passing null replaces the empty-string default, so
     * getTitle can then return null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconImage(ImageData iconImage) {
        this.iconImage = iconImage;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setMainImage(ImageData mainImage) {
        this.mainImage = mainImage;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public com.my.target.NativeAd getNativeAd() {
        return this.nativeAd;
    }

    /**
     * While no button text is set, changing the platform changes what getButtonText returns.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public void setMediaData(AdMediaData mediaData) {
        this.mediaData = mediaData;
    }

    public String getCategory() {
        return this.category;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDisclaimer() {
        return this.disclaimer;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public AdFormat getFormat() {
        return this.format;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the stored label if one was set; otherwise "Install" when the platform equals
     * "store" and "Visit" for any other value, including the default "web". Example: a new ad with
     * setPlatform("store") and no label gives "Install"; after setButtonText("Buy") it gives "Buy"
     * whatever the platform.
     */
    public String getButtonText() {
        String text = this.buttonText;
        if (text == null) {
            // Calling equals on the literal keeps a null platform from throwing; null falls
            // through to "Visit".
            if ("store".equals(this.platform)) {
                text = "Install";
            } else {
                text = "Visit";
            }
        }

        return text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getSponsor() {
        return this.sponsor;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public ImageData getIconImage() {
        return this.iconImage;
    }

    public String getStore() {
        return this.store;
    }

    public ImageData getMainImage() {
        return this.mainImage;
    }

    public String getPlatform() {
        return this.platform;
    }

    public AdMediaData getMediaData() {
        return this.mediaData;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public float getRating() {
        return this.rating;
    }

    public EventTracker getEventTracker() {
        return this.eventTracker;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTrackingUrl() {
        return this.trackingUrl;
    }

    public String getPrice() {
        return this.price;
    }

    public String getBundleId() {
        return this.bundleId;
    }
}
