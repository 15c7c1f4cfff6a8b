/*
 * Two floats in a fixed array. plus returns a new point and leaves both operands unchanged.
 */
package geom;

/** A 2-D point; as a world position its values are x and z. */
public class Point {
    private final float[] values = new float[2];

    public Point() {
    }

    public Point(float x, float y) {
        values[0] = x;
        values[1] = y;
    }

    public Point(Point p) {
        this(p.values[0], p.values[1]);
    }

    /**
     * Returns the backing array itself, so writing through it changes this point.
     */
    public float[] getValues() {
        return values;
    }

    public Point plus(Point p) {
        return new Point(values[0] + p.values[0], values[1] + p.values[1]);
    }

    @Override
    public String toString() {
        return "(" + values[0] + ", " + values[1] + ")";
    }
}
