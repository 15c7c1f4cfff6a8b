// Stand-in for the spine runtime's per-landscape context: here only the pause that stops its
// spines from advancing.
package spinecontext;

import rs.lib.mp.pixi.Renderer;

public class SpineContext {
    private final Renderer renderer;
    private boolean paused;
    private boolean disposed;

    SpineContext(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public boolean isPaused() {
        return paused || disposed;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void dispose() {
        disposed = true;
    }
}
