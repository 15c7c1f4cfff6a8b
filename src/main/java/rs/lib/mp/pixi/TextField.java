/*
 * Stores text, empty rather than null by default, and a wrap width that stays NaN, meaning no
 * limit, until set.
 */
package rs.lib.mp.pixi;

/** A line of text, wrapped at maxWidth (NaN: no limit). */
public class TextField extends DisplayObject {
    private String text = "";
    private float maxWidth = Float.NaN;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public float getMaxWidth() { return maxWidth; }
    public void setMaxWidth(float maxWidth) { this.maxWidth = maxWidth; }
}
