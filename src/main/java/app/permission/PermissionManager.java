/*
 * Per-group permission and rationale queries, plus the checker used to judge result arrays.
 */
package app.permission;

public abstract class PermissionManager {
    public abstract boolean isPermissionGranted(PermissionGroup group);

    public abstract boolean shouldShowRationale(PermissionGroup group);

    public abstract GrantResultChecker getResultChecker();
}
