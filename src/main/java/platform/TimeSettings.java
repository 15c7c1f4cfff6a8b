/*
 * One mutable speed factor for the whole process; nothing here limits it.
 */
package platform;

/** Global time speed; 1 is real time. */
public final class TimeSettings {
    public static float speed = 1f;

    private TimeSettings() {
    }
}
