// Stand-in for the GL walk-target marker (a small sprite drawn by the renderer at a world point).
package yo.nativeland.village;

import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.pixi.Renderer;

/** A debug marker at a world point; here it only keeps its position in the display graph. */
public class Marker extends Actor {
    private final Renderer renderer;

    public Marker(Renderer renderer) {
        this.renderer = renderer;
        setName("marker");
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
