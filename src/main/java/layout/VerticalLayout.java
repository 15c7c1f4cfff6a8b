/*
 * Stacks the visible children in one column: the widest child sets the column width, each child is
 * aligned within it, and the column's width and total height are returned.
 */
package layout;

import java.util.List;
import rs.lib.mp.pixi.DisplayObject;

/** Children top to bottom, gap apart; align 0 left, 1 centre, 2 right. */
public class VerticalLayout extends Layout {
    private float gap;
    private int align;

    public float getGap() { return gap; }
    public void setGap(float gap) { this.gap = gap; }
    public int getAlign() { return align; }
    public void setAlign(int align) { this.align = align; }

    @Override
    public float[] apply(List<DisplayObject> children) {
        float y = 0f;
        float width = 0f;
        int n = 0;
        for (DisplayObject c : children) {
            if (!c.isVisible()) continue;
            width = Math.max(width, size(c.getWidth()));
        }
        for (DisplayObject c : children) {
            if (!c.isVisible()) continue;
            // The gap goes only between visible children, so heights 10 and 20 with gap 5 return a
            // height of 35.
            if (n++ > 0) y += gap;
            c.setY(y);
            float free = width - size(c.getWidth());
            c.setX(align == 1 ? free / 2f : align == 2 ? free : 0f);
            y += size(c.getHeight());
        }
        return new float[] {width, y};
    }
}
