/*
 * A mutable level shared by reference among the controls that hold it; it stays -1 until setLevel
 * is called.
 */
package controls;

/**
 * Where the landscape's busy part begins under the HUD: a y in HUD space, -1 for none. Controls
 * that share it read their background against it.
 */
public class HudReadConflict {
    private int level = -1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
