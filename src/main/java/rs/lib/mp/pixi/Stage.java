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

    /** True when the screen's shorter side is at least 600 dp. */
    public boolean isWide() {
        float dp = Math.min(renderer.getWidth(), renderer.getHeight()) / renderer.uiManager().dpScale();
        return dp >= 600f;
    }
}
