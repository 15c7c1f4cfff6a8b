/*
 * Picks a cultural zone from the default locale's country once, when the object is made; setZone
 * can override it later.
 */
package culture;

import java.util.Locale;

/** The cultural zone a landscape's details follow (clothes, decorations). */
public class CultureInfo {
    public enum Zone {
        WEST, OTHER
    }

    private Zone zone;

    /** The zone of the default locale: WEST for the United States and Canada. */
    public CultureInfo() {
        String country = Locale.getDefault().getCountry();
        // Example: country "US" or "CA" gives WEST, and "FR" gives OTHER.
        zone = "US".equals(country) || "CA".equals(country) ? Zone.WEST : Zone.OTHER;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }
}
