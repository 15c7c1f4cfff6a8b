package app.permission;

/**
 * Two groups, each with its own distinct string key.
 */
public enum PermissionGroup {
    STORAGE("storage"),
    LOCATION("location");

    private final String key;

    private static final s8.a_2 lookup = s8.b_2.a(PermissionGroup.values());

    PermissionGroup(String key) {
        this.key = key;
    }
}
