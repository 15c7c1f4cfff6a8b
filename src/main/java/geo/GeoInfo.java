/*
 * Picks a region once from the default locale's country, when the object is made; setRegion can
 * override it. Only "RU" gives RUSSIA.
 */
package geo;

import java.util.Locale;

/** Where the landscape's location lies, as far as its details care. */
public class GeoInfo {
    public enum Region {
        RUSSIA, OTHER
    }

    private Region region = "RU".equals(Locale.getDefault().getCountry()) ? Region.RUSSIA : Region.OTHER;

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
