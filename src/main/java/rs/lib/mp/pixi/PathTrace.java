/*
 * Collects screen points for a trace line: each world point is projected through the Projector as
 * it is added, and kept with a colour and line width.
 */
package rs.lib.mp.pixi;

import geom.Point;
import java.util.ArrayList;
import java.util.List;

/** A debug line that follows where an actor walked: world points projected to the screen. */
public class PathTrace extends DisplayObject {
    /** Maps a world (x, z) to the screen. */
    public interface Projector {
        Point project(float x, float z, Point out);
    }

    private final Projector projector;
    private final Container container;
    private final List<Point> points = new ArrayList<>();
    private int color;
    private float lineWidth = 1f;

    public PathTrace(Projector projector, Container container) {
        this.projector = projector;
        this.container = container;
    }

    /** The container whose actors the line is drawn with. */
    public Container getContainer() {
        return container;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Adds the world point to the line, in screen units. */
    public void addPoint(float worldX, float worldZ) {
        // Projected once, into a new Point: changing what the projector returns later leaves
        // earlier points where they were.
        points.add(projector.project(worldX, worldZ, new Point()));
    }

    public List<Point> getPoints() {
        // The live list, not a copy: what a caller does to it changes the trace.
        return points;
    }
}
