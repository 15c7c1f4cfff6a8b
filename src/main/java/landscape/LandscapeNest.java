/*
 * Keeps at most one landscape as its child and mirrors it into the context, so the context and the
 * nest agree on what is shown. While on the stage it hooks its tick into the thread controller's
 * frame loop and passes frames only to a landscape still parented here. setLandscape removes the
 * old child, adds and sizes the new one, tells the listeners, and then disposes the old landscape
 * only if no listener gave it a new parent.
 */
package landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import model.LandscapeContext;
import rs.core.event.Event;
import rs.core.event.EventDispatcher;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.Container;
import view.LandscapeView;

/**
 * Holds the landscape shown in a context, sized to the nest, and ticks it by the stage's frame
 * loop. A switch to another landscape dispatches onLandscapeSwitch, then disposes the previous
 * one unless a listener took it elsewhere.
 */
public class LandscapeNest extends Container {
    public final EventDispatcher<LandscapeSwitch> onLandscapeSwitch = new EventDispatcher<>();

    private final LandscapeContext context;
    private final Gestures gestures = new Gestures();
    private Landscape landscape;
    private ThreadController.FrameLoop loop;
    /**
     * The parent check skips a landscape that a listener moved elsewhere while the nest still
     * holds it.
     */
    private final Function1<Float, Unit> tick = dt -> {
        Landscape l = landscape;
        if (l != null && l.getParent() == this) {
            l.tick(dt);
        }
        return Unit.INSTANCE;
    };

    /** The nest shows the context's landscape, if it has one already. */
    public LandscapeNest(LandscapeContext context) {
        this.context = context;
        setName("landscapeNest");
        Landscape current = context.getLandscape();
        if (current != null) {
            landscape = current;
            addChild(current);
            fit(current);
        }
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public Gestures gestures() {
        return gestures;
    }

    /** The camera of the landscape's view. */
    public LandscapeView.Camera getCamera() {
        // Requires a landscape to be set.
        return landscape.getView().getCamera();
    }

    /** Shows next instead of the current landscape. */
    public void setLandscape(Landscape next) {
        Landscape previous = landscape;
        if (previous == next) {
            return;
        }
        landscape = next;
        // The context learns of the change before the switch event, so listeners read the new
        // landscape from it.
        context.setLandscape(next);
        if (previous != null) {
            removeChild(previous);
        }
        if (next != null) {
            addChild(next);
            fit(next);
        }
        onLandscapeSwitch.dispatch(new LandscapeSwitch(previous, next));
        // A previous landscape that a listener added to another container stays alive; one left
        // without a parent is disposed here.
        if (previous != null && previous.getParent() == null) {
            previous.dispose();
        }
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
        if (landscape != null) {
            fit(landscape);
        }
    }

    private void fit(Landscape l) {
        // A NaN width or height means the nest has no size yet; the landscape keeps its own size
        // until setSize is called.
        if (!Float.isNaN(getWidth()) && !Float.isNaN(getHeight())) {
            l.setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void doStageAdded() {
        loop = getThreadController().loop();
        loop.getOnTick().add(tick);
    }

    /** Off the stage already: the loop is the one ticked from when added. */
    @Override
    protected void doStageRemoved() {
        loop.getOnTick().remove(tick);
        loop = null;
    }

    /** Gestures on the landscape, as the touch processor recognises them. */
    public static class Gestures {
        public final EventDispatcher<Event> onDoubleTap = new EventDispatcher<>();
    }
}
