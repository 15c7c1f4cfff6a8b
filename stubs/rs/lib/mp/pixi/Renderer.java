// Stand-in for the GL renderer: no GL context; it holds the screen size, the UI metrics and the
// GL thread, runs queued events on that thread and hands out a pixel-less screen texture.
package rs.lib.mp.pixi;

import rs.core.thread.ThreadController;
import runtime.Action;

public class Renderer {
    private final ThreadController threadController;
    private final UiManager uiManager;
    private int width;
    private int height;

    public Renderer(ThreadController threadController, int width, int height, float dpScale) {
        this.threadController = threadController;
        this.width = width;
        this.height = height;
        uiManager = new UiManager(dpScale);
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public UiManager uiManager() {
        return uiManager;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The last frame drawn, as a texture of the screen's size (no pixels here). */
    public Texture screenTexture() {
        return new Texture("screen", width, height);
    }

    /** Runs the action on the GL thread: now when already there. */
    public void queueEvent(Action action) {
        threadController.execute(action);
    }
}
