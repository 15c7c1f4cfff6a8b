/*
 * Adds a title to the inherited id, stats and meta; the title is null until it is set.
 */
package ads.core;

/** An ad as its source describes it; AdInfo.fromAd copies from it. */
public class AdSource extends AdBaseInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
