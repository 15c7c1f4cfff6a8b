/*
 * start reads the property's current value. Each tick of the frame loop then moves the value in a
 * straight line toward the target by elapsed over duration, and the tween stops itself when it
 * arrives. start subscribes to the loop once and cancel unsubscribes. Calling start again while
 * running restarts from the current value without a second subscription. A zero or negative
 * duration sets the target at once.
 */
package anim;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Moves one property of a display object to a target value over a duration, advanced by the
 * frame loop of the object's stage thread.
 */
public class Tween {
    /** A float property of a display object. */
    public interface Property {
        float get(DisplayObject o);

        void set(DisplayObject o, float value);
    }

    public static final Property ALPHA = new Property() {
        public float get(DisplayObject o) {
            return o.getAlpha();
        }

        public void set(DisplayObject o, float value) {
            o.setAlpha(value);
        }
    };

    public static final Property Y = new Property() {
        public float get(DisplayObject o) {
            return o.getY();
        }

        public void set(DisplayObject o, float value) {
            o.setY(value);
        }
    };

    private final DisplayObject object;
    private final Property property;
    private long duration;
    private float target;
    private float from;
    private long elapsed;
    private boolean running;
    /**
     * Kept so that cancel removes the tick from the same loop it was added to.
     */
    private ThreadController.FrameLoop loop;
    /**
     * The loop reports seconds; the conversion to whole ms truncates, so 0.0166 s counts as 16 ms.
     */
    private final Function1<Float, Unit> tick = dt -> {
        advance((long) (dt * 1000));
        return Unit.INSTANCE;
    };

    public Tween(DisplayObject object, Property property) {
        this.object = object;
        this.property = property;
    }

    public void setDuration(long ms) {
        duration = ms;
    }

    public long getDuration() {
        return duration;
    }

    public void setTarget(float value) {
        target = value;
    }

    public float getTarget() {
        return target;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts from the property's current value (a running tween starts over from there); with no
     * duration the target applies at once.
     */
    public void start() {
        from = property.get(object);
        elapsed = 0;
        if (duration <= 0) {
            // Stops any run in progress first, so a pending tick cannot overwrite the value set
            // next.
            cancel();
            property.set(object, target);
            return;
        }
        if (running) {
            return;
        }
        running = true;
        loop = object.getThreadController().loop();
        loop.getOnTick().add(tick);
    }

    /** Stops where the property is now (the object may have left the stage since the start). */
    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        loop.getOnTick().remove(tick);
    }

    /** Moves the tween on by ms; the frame loop calls it. */
    public void advance(long ms) {
        if (!running) {
            return;
        }
        elapsed += ms;
        // Example: from 0 to 1 over 300 ms, elapsed 150 gives t 0.5 and a value of 0.5. t is
        // capped at 1, so the last step lands exactly on the target.
        float t = Math.min(1f, elapsed / (float) duration);
        property.set(object, from + (target - from) * t);
        if (t >= 1f) {
            cancel();
        }
    }
}
