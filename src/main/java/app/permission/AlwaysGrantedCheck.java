/*
 * Permission check whose isGranted answer is fixed at true.
 */
package app.permission;

public final class AlwaysGrantedCheck extends PermissionCheck {
    @Override
    public boolean isGranted() {
        return true;
    }
}
