/*
 * Wraps a key action and key code, passed through as plain ints, in an event of type "key" that
 * Stage's onKey dispatcher carries.
 */
package rs.lib.mp.pixi;

import rs.core.event.Event;

/** A key press or release, as android.view.KeyEvent gives them. */
public class RsKeyEvent extends Event {
    private final int action;
    private final int keyCode;

    public RsKeyEvent(int action, int keyCode) {
        super("key");
        this.action = action;
        this.keyCode = keyCode;
    }

    public int action() {
        return action;
    }

    public int keyCode() {
        return keyCode;
    }
}
