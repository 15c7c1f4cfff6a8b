/*
 * Roots the display graph: it is on stage from construction, so nodes added under it are flagged
 * on stage, and it reaches its renderer's thread controller and UI manager. tap routes a stage
 * point to one node by a search from the top of the drawing order.
 */
package rs.lib.mp.pixi;

import rs.core.event.EventDispatcher;
import rs.core.thread.ThreadController;

/** The root of the display graph, drawn by its renderer on the renderer's thread. */
public class Stage extends Container {
    public final EventDispatcher<RsKeyEvent> onKey = new EventDispatcher<>();
    /** Dispatched after a frame's update. */
    public final rs.core.event.Signal onPostUpdate = new rs.core.event.Signal();

    private final Renderer renderer;

    public Stage(Renderer renderer) {
        this.renderer = renderer;
        setName("stage");
        setOnStage(true);
    }

    public Renderer renderer() {
        return renderer;
    }

    public UiManager getUiManager() {
        return renderer.uiManager();
    }

    @Override
    public ThreadController getThreadController() {
        return renderer.getThreadController();
    }

    /**
     * A single tap at the stage point: the topmost visible, interactive node whose box holds it
     * takes it.
     */
    public void tap(float x, float y) {
        DisplayObject target = hit(this, x, y);
        if (target != null) {
            target.handleTap(new RsMotionEvent(x, y));
        }
    }

    private static DisplayObject hit(DisplayObject node, float x, float y) {
        // A hidden node hides its whole subtree from taps.
        if (!node.isVisible()) {
            return null;
        }
        if (node instanceof Container) {
            java.util.List<DisplayObject> children = ((Container) node).getChildren();
            // Last child first, as later children draw over earlier ones; a container is tried
            // itself only when none of its children takes the tap.
            for (int i = children.size() - 1; i >= 0; i--) {
                DisplayObject found = hit(children.get(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return node.isInteractive() && node.hitTest(x, y) ? node : null;
    }

    /** True when the screen's shorter side is at least 600 dp. */
    public boolean isWide() {
        // Example: 1080 by 1920 at dpScale 3 gives 360 dp, not wide; 1600 by 2560 at dpScale 2
        // gives 800 dp, wide.
        float dp = Math.min(renderer.getWidth(), renderer.getHeight()) / renderer.uiManager().dpScale();
        return dp >= 600f;
    }
}
