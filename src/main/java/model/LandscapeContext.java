/*
 * Gathers what a landscape is shown with: the moment and weather passed in, plus the season,
 * light, tint and place objects it owns. Season and light are worked out from the moment's time
 * each time they are asked for, unless set by hand, so they need no update step. onChange fires a
 * LandscapeContextDelta of (false, true) whenever the moment changes, and one of (true, false) on
 * every setSeasonId call. Weather changes, the mode and the landscape are not announced here.
 */
package model;

import context.LandscapeContextDelta;
import culture.CultureInfo;
import geo.GeoInfo;
import java.util.Calendar;
import landscape.Landscape;
import rs.core.event.DeltaEvent;
import rs.core.event.EventDispatcher;
import yo.lib.mp.model.moment.Moment;

/**
 * What a landscape shows around it: the moment, the weather, the season, the light and the place.
 * Changes of the day or of everything dispatch onChange with a {@link LandscapeContextDelta}.
 */
public class LandscapeContext {
    public final EventDispatcher<DeltaEvent> onChange = new EventDispatcher<>();

    private final Moment moment;
    private final Weather weather;
    private final Season season = new Season();
    private final SeasonHolder seasonHolder = new SeasonHolder();
    private final Light light = new Light();
    private final Env env = new Env();
    private final Tint tint = new Tint();
    private final CultureInfo cultureInfo = new CultureInfo();
    private final GeoInfo geoInfo = new GeoInfo();
    private String seasonId;
    private int mode;
    private Landscape landscape;

    /**
     * Uses a new Moment and a new Weather that are reachable only through the getters.
     */
    public LandscapeContext() {
        this(new Moment(), new Weather());
    }

    /** The context follows the moment: a change of it is a change of the day. */
    public LandscapeContext(Moment moment, Weather weather) {
        this.moment = moment;
        this.weather = weather;
        // Every change of the moment is forwarded as is, with no check of what changed in it.
        moment.getOnChange().add(() -> {
            onChange.dispatch(new DeltaEvent(new LandscapeContextDelta(false, true)));
            return kotlin.Unit.INSTANCE;
        });
    }

    public Moment getMoment() {
        return moment;
    }

    public Weather getWeather() {
        return weather;
    }

    /** The weather's wind in m/s. */
    public float getWindSpeed() {
        return weather.getWindSpeed();
    }

    /**
     * getAppearance, getModel and getConfig all return the same holder, whose season is the object
     * getSeasonInfo returns.
     */
    public SeasonHolder getAppearance() {
        return seasonHolder;
    }

    public SeasonHolder getModel() {
        return seasonHolder;
    }

    public SeasonHolder getConfig() {
        return seasonHolder;
    }

    public Season getSeasonInfo() {
        return season;
    }

    /** Fixes the season ("spring", "summer", "autumn", "winter"); null follows the moment again. */
    public void setSeasonId(String id) {
        seasonId = id;
        // Dispatches even when id equals the current value.
        onChange.dispatch(new DeltaEvent(new LandscapeContextDelta(true, false)));
    }

    public Light getLight() {
        return light;
    }

    public Env getEnv() {
        return env;
    }

    public Tint getTint() {
        return tint;
    }

    /** The view mode the landscape is shown in; 0 is the regular one. */
    public int getMode() {
        return mode;
    }

    /**
     * Changing the mode sends no onChange.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public CultureInfo getCultureInfo() {
        return cultureInfo;
    }

    public GeoInfo getGeoInfo() {
        return geoInfo;
    }

    /** The landscape shown in this context; null until one is opened. */
    public Landscape getLandscape() {
        return landscape;
    }

    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
    }

    /**
     * The moment's clock time in the default time zone, as fractional hours; for example 6:30
     * gives 6.5.
     */
    private float hourOfMoment() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(moment.getTime());
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f;
    }

    /** The season, one value read under several names. */
    public class Season {
        /** The set season, else the moment's (northern hemisphere, by month). */
        public String getValue() {
            if (seasonId != null) {
                return seasonId;
            }
            // Calendar months count from 0, so December (11) and January to February (0, 1) are
            // winter, March to May spring, June to August summer and the rest autumn.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(moment.getTime());
            int month = c.get(Calendar.MONTH);
            if (month == Calendar.DECEMBER || month <= Calendar.FEBRUARY) {
                return "winter";
            }
            if (month <= Calendar.MAY) {
                return "spring";
            }
            return month <= Calendar.AUGUST ? "summer" : "autumn";
        }

        public String getId() {
            return getValue();
        }

        public String getName() {
            return getValue();
        }

        public String getSeasonId() {
            return getValue();
        }
    }

    public class SeasonHolder {
        public Season getSeason() {
            return season;
        }
    }

    /**
     * The daylight, 0..1: set, or by the moment's hour (full from 7 to 19, 0.2 at night, ramps
     * between). Below 0.5 it is dark, below 0.3 night.
     */
    public class Light {
        /**
         * NaN means unset; setIntensity(Double.NaN) hands the value back to the moment's hour.
         */
        private double intensity = Double.NaN;

        public void setIntensity(double intensity) {
            this.intensity = intensity;
        }

        public double getIntensity() {
            if (!Double.isNaN(intensity)) {
                return intensity;
            }
            float h = hourOfMoment();
            if (h >= 7 && h < 19) {
                return 1.0;
            }
            // Dawn ramp: at 6:00 it is 0.2 + 0.8 * 1 / 2 = 0.6, so no longer dark. Night ends at
            // 5:15, where the ramp reaches 0.3, and dark ends at 5:45.
            if (h >= 5 && h < 7) {
                return 0.2 + 0.8 * (h - 5) / 2;
            }
            // Dusk mirrors dawn: at 20:00 it is 0.6, and it drops below 0.3 after 20:45.
            if (h >= 19 && h < 21) {
                return 1.0 - 0.8 * (h - 19) / 2;
            }
            return 0.2;
        }

        public boolean isDark() {
            return getIntensity() < 0.5;
        }

        public boolean isNight() {
            return getIntensity() < 0.3;
        }
    }

    /**
     * A second way to reach the same Light object that getLight returns.
     */
    public class Env {
        public Light getLight() {
            return light;
        }
    }

    /** A colour the landscape's light is tinted with; white leaves it as it is. */
    public static class Tint {
        private int color = 0xffffff;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
