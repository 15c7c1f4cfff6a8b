/*
 * Lays the visible children out in one row: a first pass finds the tallest child, a second places
 * each one and aligns it within that height, and the row's width and height are returned.
 */
package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Children left to right, gap apart; verticalAlign 0 top, 1 middle, 2 bottom. */
public class HorizontalLayout extends Layout {
    private float gap;
    private int align;
    private int verticalAlign;
    private float idealSpacing;

    public float getGap() { return gap; }
    public void setGap(float gap) { this.gap = gap; }
    public int getAlign() { return align; }
    public void setAlign(int align) { this.align = align; }
    public int getVerticalAlign() { return verticalAlign; }
    public void setVerticalAlign(int verticalAlign) { this.verticalAlign = verticalAlign; }
    /** The spacing wanted between children; the gap when larger. */
    public float getIdealSpacing() { return idealSpacing; }
    public void setIdealSpacing(float idealSpacing) { this.idealSpacing = idealSpacing; }

    @Override
    public float[] apply(List<DisplayObject> children) {
        // Example: gap 4 and idealSpacing 10 give spacing 10, so children 20 and 30 wide end at x
        // 60.
        float spacing = Math.max(gap, idealSpacing);
        float x = 0f;
        float height = 0f;
        int n = 0;
        for (DisplayObject c : children) {
            if (!c.isVisible()) continue;
            height = Math.max(height, size(c.getHeight()));
        }
        for (DisplayObject c : children) {
            if (!c.isVisible()) continue;
            if (n++ > 0) x += spacing;
            c.setX(x);
            float free = height - size(c.getHeight());
            // Example: with a row height of 40, a child 10 tall gets y 15 when middle and 30 when
            // bottom; any other value puts it at the top.
            c.setY(verticalAlign == 1 ? free / 2f : verticalAlign == 2 ? free : 0f);
            x += size(c.getWidth());
        }
        return new float[] {x, height};
    }
}
