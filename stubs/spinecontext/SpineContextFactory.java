// Stand-in for the spine runtime's context factory.
package spinecontext;

import rs.lib.mp.pixi.Renderer;

public final class SpineContextFactory {
    private SpineContextFactory() {
    }

    public static SpineContext create(Renderer renderer) {
        return new SpineContext(renderer);
    }
}
