/*
 * Base for content that carries an AdData and reports a view type that each subclass defines.
 */
package ads.core;

public abstract class AdContentBase {
    public AdData data;

    public abstract int getViewType();

    public void setData(AdData adData) {
        this.data = adData;
    }

    public AdData getData() {
        return data;
    }
}
