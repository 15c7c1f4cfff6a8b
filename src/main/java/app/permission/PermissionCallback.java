/*
 * Callback contract that is handed an int array of permission results.
 */
package app.permission;

public abstract class PermissionCallback {
    public abstract void onResult(int[] results);
}
