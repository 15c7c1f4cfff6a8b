/*
 * Holds a landscape's weather as mutable parts that share one changed flag. Setters on the weather
 * and on its inner objects raise the flag, and apply clears it and dispatches a single DeltaEvent
 * whose delta is this Weather. Several edits are therefore batched into one event, and nothing is
 * announced until apply is called. Sky, Clouds, Precipitation and Amount are inner classes, so
 * each one is tied to one Weather.
 */
package model;

import rs.core.event.DeltaEvent;
import rs.core.event.EventDispatcher;

/**
 * The weather a landscape shows: the current sky (clouds, precipitation, thunder), the rain and
 * snow amounts and the wind. Changes take effect on {@link #apply()}, which dispatches onChange.
 */
public class Weather {
    public final EventDispatcher<DeltaEvent> onChange = new EventDispatcher<>();

    private final Sky current = new Sky();
    private final Amount rain = new Amount();
    private final SnowInfo snowInfo = new SnowInfo();
    private float windSpeed;
    /**
     * Every part sets it through the outer instance; only apply reads and clears it.
     */
    private boolean changed;

    /** The current sky. */
    public Sky getCurrent() {
        return current;
    }

    /** The same as {@link #getCurrent()}. */
    public Sky getSky() {
        return current;
    }

    public Amount getRain() {
        return rain;
    }

    public SnowInfo getSnowInfo() {
        return snowInfo;
    }

    /** Wind in m/s; the sign gives the direction (positive blows to the right). */
    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        // Equal values are ignored. A NaN never equals itself, so setting NaN marks a change every
        // time.
        if (this.windSpeed == windSpeed) {
            return;
        }
        this.windSpeed = windSpeed;
        changed = true;
    }

    /** Marks a change made through the parts (sky, amounts); {@link #apply()} announces it. */
    public void invalidate() {
        changed = true;
    }

    public void apply() {
        if (!changed) {
            return;
        }
        // Cleared before the dispatch, so a listener that edits and calls apply again starts a new
        // round instead of having its change lost.
        changed = false;
        onChange.dispatch(new DeltaEvent(this));
    }

    public class Sky {
        private final Clouds clouds = new Clouds();
        private final Precipitation precipitation = new Precipitation();
        private boolean thunder;

        public Clouds getClouds() {
            return clouds;
        }

        public Precipitation getPrecipitation() {
            return precipitation;
        }

        public boolean isThunder() {
            return thunder;
        }

        public void setThunder(boolean thunder) {
            if (this.thunder == thunder) {
                return;
            }
            this.thunder = thunder;
            changed = true;
        }
    }

    /** The cloud cover, by id ("clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast"). */
    public class Clouds {
        private String id = "clear";

        public String getId() {
            return id;
        }

        /** The same as {@link #getId()}. */
        public String getValue() {
            return id;
        }

        public void setId(String id) {
            // id must not be null, since equals is called on it; an equal id marks nothing.
            if (id.equals(this.id)) {
                return;
            }
            this.id = id;
            changed = true;
        }
    }

    /** What falls from the sky: "no", "rain", "snow" or "hail". */
    public class Precipitation {
        private String mode = "no";

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            if (mode.equals(this.mode)) {
                return;
            }
            this.mode = mode;
            changed = true;
        }

        public boolean isFalling() {
            // Any mode other than "no", including "snow" and "hail", counts as falling.
            return !"no".equals(mode);
        }

        public boolean isRaining() {
            return "rain".equals(mode);
        }
    }

    /** A measured amount; NaN while not provided. */
    public class Amount {
        private float value = Float.NaN;

        public boolean isProvided() {
            return !Float.isNaN(value);
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            // Marks a change even when the value is the same.
            this.value = value;
            changed = true;
        }
    }

    /**
     * Snow is given only as an amount, which raises the same shared flag.
     */
    public class SnowInfo {
        private final Amount amount = new Amount();

        public Amount getAmount() {
            return amount;
        }
    }
}
