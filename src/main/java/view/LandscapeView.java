/*
 * Builds the landscape's display tree, a camera content container with the fading part inside it,
 * and holds the metrics that scripts and the camera read. Changes of scale and size go straight
 * through the camera's invalidate and validate, so the content's zoom and offset are recomputed at
 * once. Focus and fov changes wait for the next validate. The weather's onChange is forwarded to
 * the sky's, and Model, Time and LightModel read the context on every call instead of caching.
 */
package view;

import anim.Tween;
import geom.Point;
import model.LandscapeContext;
import model.Weather;
import rs.core.event.DeltaEvent;
import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.Container;

/**
 * What draws a landscape: a camera over the world content, a fading part the HUD dims, the light
 * that colours the actors, and the metrics of the land (scale, land height, horizon).
 */
public class LandscapeView extends Container {
    private final LandscapeContext context;
    private final Model model = new Model();
    private final Sky sky = new Sky();
    private final LightModel lightModel = new LightModel();
    private final Camera camera = new Camera();
    private final FadingPart fadingPart = new FadingPart();
    private float scale = 1f;
    private float landHeight;
    private float pixelRatio = 1f;
    /**
     * NaN until setHorizonY is called; ActorRegistry.attach passes it on as is.
     */
    private float horizonY = Float.NaN;

    public LandscapeView(LandscapeContext context) {
        this.context = context;
        setName("landscapeView");
        // The fading part sits inside the camera content, so it is zoomed and panned with the
        // world.
        addChild(camera.content);
        camera.content.addChild(fadingPart);
        context.getWeather().onChange.add(e -> {
            sky.onChange.dispatch(e);
            // A Java lambda for a Kotlin listener that returns Unit must return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Model getModel() {
        return model;
    }

    public Sky getSky() {
        return sky;
    }

    public LightModel getLightModel() {
        return lightModel;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Pixels per landscape unit. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Recomputes the content scale at once; e.g. scale 2 with fov 30 gives zoom 2 and a
        // content scale of 4.
        camera.invalidate();
        camera.validate();
    }

    /** The height of the land, in content units. */
    public float landHeight() {
        return landHeight;
    }

    public void setLandHeight(float landHeight) {
        this.landHeight = landHeight;
    }

    /** Content units per manifest unit. */
    public float pixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    /** The horizon's y in content units; NaN when the landscape has none. */
    public float horizonY() {
        return horizonY;
    }

    public void setHorizonY(float horizonY) {
        this.horizonY = horizonY;
    }

    /** The part of the view that fades out while the HUD shows a message over it. */
    public FadingPart fadingPart() {
        return fadingPart;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // A new width moves the view centre that validate pins the focus to.
        camera.invalidate();
        camera.validate();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        camera.invalidate();
        camera.validate();
    }

    /** What the view reads of the context: weather, time and season. */
    public class Model {
        private final Time time = new Time();

        public Weather getWeather() {
            return context.getWeather();
        }

        public Time getTime() {
            return time;
        }

        public LandscapeContext.Season getSeason() {
            return context.getSeasonInfo();
        }
    }

    public class Time {
        /** The moment shown, in ms. */
        public long getValue() {
            // Read from the context on every call; nothing is cached.
            return context.getMoment().getTime();
        }
    }

    /** The sky; onChange follows the weather's. */
    public static class Sky {
        public final EventDispatcher<DeltaEvent> onChange = new EventDispatcher<>();
    }

    /** Colours things by the context's light: the daylight intensity times the tint. */
    public class LightModel {
        /**
         * Multiplies the red, green and blue multipliers of ct (a spine colour transform) by the
         * light. This light is the same at every distance and on every layer.
         */
        public void applyColor(float[] ct, float distanceMeters, String layer) {
            float intensity = (float) context.getLight().getIntensity();
            int tint = context.getTint().getColor();
            // tint is a packed 0xRRGGBB int: each shift and mask takes one byte, which dividing by
            // 255 brings into 0..1. E.g. intensity 0.5 and tint 0xFF8000 scale red by 0.5, green
            // by about 0.25 and blue by 0; ct[3] and later entries are left alone.
            ct[0] *= intensity * ((tint >> 16) & 0xff) / 255f;
            ct[1] *= intensity * ((tint >> 8) & 0xff) / 255f;
            ct[2] *= intensity * (tint & 0xff) / 255f;
        }
    }

    /** The world content under a camera. */
    public static class Content extends Container {
        public float getScale() {
            // Only the x scale is reported; validate sets the scale through setScale.
            return getScaleX();
        }
    }

    /**
     * Looks at a focus point (view pixels) with a field of view; 60 degrees and no focus is the
     * default, unmoved state. Changes apply on validate.
     */
    public class Camera {
        public static final float DEFAULT_FOV = 60f;

        final Content content = new Content();
        private Point focus;
        private float fov = DEFAULT_FOV;
        /**
         * Starts invalid so that the first validate applies the zoom.
         */
        private boolean invalid = true;

        public Point getFocus() {
            return focus;
        }

        public void setFocus(Point focus) {
            // Setting focus or fov does not invalidate: call invalidate and then validate for the
            // change to show.
            this.focus = focus;
        }

        public float getFov() {
            return fov;
        }

        public void setFov(float fov) {
            this.fov = fov;
        }

        public float getWidth() {
            return LandscapeView.this.getWidth();
        }

        public float getHeight() {
            return LandscapeView.this.getHeight();
        }

        public Content container() {
            return content;
        }

        public void invalidate() {
            invalid = true;
        }

        /** Zooms the content by DEFAULT_FOV / fov and centres the focus. */
        public void validate() {
            // Without an invalidate since the last run, validate does nothing.
            if (!invalid) {
                return;
            }
            invalid = false;
            // fov must be nonzero; e.g. fov 30 gives zoom 2 and fov 120 gives 0.5.
            float zoom = DEFAULT_FOV / fov;
            content.setScale(scale * zoom);
            // With no focus or an unmeasured size, the content stays at the origin but is still
            // scaled.
            if (focus == null || Float.isNaN(getWidth()) || Float.isNaN(getHeight())) {
                content.setX(0f);
                content.setY(0f);
                return;
            }
            float[] f = focus.getValues();
            // Puts the zoomed focus at the view centre: width 800, focus x 100 and zoom 2 give x =
            // 400 - 200 = 200.
            content.setX(getWidth() / 2f - f[0] * zoom);
            content.setY(getHeight() / 2f - f[1] * zoom);
        }

        public boolean isMoved() {
            // fov is compared exactly, so any other value counts as moved.
            return focus != null || fov != DEFAULT_FOV;
        }

        public void reset() {
            focus = null;
            fov = DEFAULT_FOV;
            // invalidate must come first, or validate would return early.
            invalidate();
            validate();
        }
    }

    /** A layer whose alpha tweens. */
    public static class FadingPart extends Container {
        private final Tween alphaTween = new Tween(this, Tween.ALPHA);

        /** The part's one alpha tween: starting it again heads for the new target. */
        public Tween alphaTween() {
            return alphaTween;
        }
    }
}
