/*
 * The popup is set up through its setters. start then places it on the host at (centerX, topY)
 * with startScale, saves its alpha and subscribes to the frame loop. Each tick scales it in a
 * straight line toward endScale. From halfway it fades from the saved alpha to 0 and signals
 * onHideStart once. At the end it unsubscribes, leaves the host and signals onFinish.
 */
package app.landscape.panel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.event.Signal;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.FontStyle;
import rs.lib.mp.pixi.TextField;

/**
 * A message that shows over its host, growing from startScale to endScale over the duration: at
 * its alpha for the first half, fading out in the second (onHideStart), then it leaves the host
 * (onFinish). Advanced by the host stage's frame loop.
 */
public class InfoPopup extends Container {
    private final Signal onHideStart = new Signal();
    private final Signal onFinish = new Signal();
    private final FontStyle fontStyle;
    private final Container host;
    private final TextField textField = new TextField();
    private float centerX;
    private float topY;
    private int align;
    private float startScale = 1f;
    private float endScale = 1f;
    private long duration;
    private int color;
    private float baseAlpha;
    private long elapsed;
    private boolean hiding;
    /**
     * Frame time arrives in seconds and is truncated to whole ms.
     */
    private final Function1<Float, Unit> tick = dt -> {
        advance((long) (dt * 1000));
        return Unit.INSTANCE;
    };

    public InfoPopup(FontStyle fontStyle, Container host) {
        this.fontStyle = fontStyle;
        this.host = host;
        addChild(textField);
    }

    public Signal onHideStart() { return onHideStart; }
    public Signal onFinish() { return onFinish; }
    public FontStyle getFontStyle() { return fontStyle; }
    public TextField textField() { return textField; }
    public void setCenterX(float x) { centerX = x; }
    public void setTopY(float y) { topY = y; }
    public float getTopY() { return topY; }
    /** 0 left, 1 centre, 2 right of centerX. */
    public void setAlign(int align) { this.align = align; }
    public void setStartScale(float scale) { startScale = scale; }
    public void setEndScale(float scale) { endScale = scale; }
    /** The whole show, in ms. */
    public void setDuration(long ms) { duration = ms; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isHiding() { return hiding; }

    /** Puts the popup on its host and starts the show. */
    public void start() {
        setX(centerX);
        setY(topY);
        setScale(startScale);
        // The alpha set before start is the level held for the first half and the level the fade
        // starts from.
        baseAlpha = getAlpha();
        host.addChild(this);
        getThreadController().loop().getOnTick().add(tick);
    }

    /** Moves the show on by ms; the frame loop calls it. */
    public void advance(long ms) {
        elapsed += ms;
        // A zero or negative duration jumps to the end on the first tick: full end scale, the hide
        // signal, then removal.
        float t = duration <= 0 ? 1f : Math.min(1f, elapsed / (float) duration);
        setScale(startScale + (endScale - startScale) * t);
        if (t >= 0.5f) {
            // The hiding flag makes the signal fire once, not on every later tick.
            if (!hiding) {
                hiding = true;
                onHideStart.dispatch();
            }
            // Doubling makes the fade run from full at t 0.5 to 0 at t 1; for example, t 0.75
            // gives half the saved alpha.
            setAlpha(baseAlpha * (1f - t) * 2f);
        }
        if (t >= 1f) {
            getThreadController().loop().getOnTick().remove(tick);
            host.removeChild(this);
            onFinish.dispatch();
        }
    }
}
