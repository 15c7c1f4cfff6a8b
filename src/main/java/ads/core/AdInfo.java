/*
 * Per-ad data built either empty through create() or from an AdSource through fromAd, which copies
 * the id, title, stats and meta. Rating and selection are not copied and must be set afterwards.
 */
package ads.core;

public class AdInfo extends AdBaseInfo {

    private String title;
    private float rating;
    private boolean selected;

    private AdInfo() {}

    public static AdInfo fromAd(AdSource ad) {
        AdInfo adData = AdInfo.create();
        adData.setId(ad.getId());
        adData.setTitle(ad.getTitle());
        // Merges the source's stats into this new object's holder, passing 0.0f as the second
        // argument.
        adData.getStatHolder().merge(ad.getStatHolder(), 0.0f);
        adData.meta = ad.meta;
        return adData;
    }

    public static AdInfo create() {
        return new AdInfo();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public float getRating() {
        return rating;
    }

    public void setSelected(boolean s) {
        selected = s;
    }
}
