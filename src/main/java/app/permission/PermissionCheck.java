/*
 * Base type for a yes-or-no permission answer; subclasses supply isGranted.
 */
package app.permission;

public abstract class PermissionCheck {
    public abstract boolean isGranted();
}
