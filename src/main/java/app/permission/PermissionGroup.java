/*
 * Two permission groups, each carrying a fixed string key.
 */
package app.permission;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionGroup {
    STORAGE("storage"),
    LOCATION("location");

    private final String key;

    /**
     * Kotlin entries list wrapping values(), built once when the enum initializes.
     */
    private static final EnumEntries<PermissionGroup> lookup = EnumEntriesKt.enumEntries(PermissionGroup.values());

    PermissionGroup(String key) {
        this.key = key;
    }
}
