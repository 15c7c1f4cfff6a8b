/*
 * Stores a bar's colours, alphas and progress for whatever draws the bar; nothing here draws or
 * lays out. The colours start at 0 and both alphas at fully opaque 1.
 */
package controls;

/** A bar filled to a progress of 0..100 over its track. */
public class ProgressBar extends Container {
    private int barColor;
    private int trackColor;
    private float barAlpha = 1f;
    private float trackAlpha = 1f;
    private float progress;

    public int getBarColor() { return barColor; }
    public void setBarColor(int color) { barColor = color; }
    public int getTrackColor() { return trackColor; }
    public void setTrackColor(int color) { trackColor = color; }
    public float getBarAlpha() { return barAlpha; }
    public void setBarAlpha(float alpha) { barAlpha = alpha; }
    public float getTrackAlpha() { return trackAlpha; }
    public void setTrackAlpha(float alpha) { trackAlpha = alpha; }
    public float getProgress() { return progress; }

    /** Clamped to 0..100. */
    public void setProgress(float progress) {
        // Example: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
    }
}
