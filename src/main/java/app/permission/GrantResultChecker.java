/*
 * Decides whether an array of int grant results counts as all granted.
 */
package app.permission;

public abstract class GrantResultChecker {
    public abstract boolean allGranted(int[] results);
}
