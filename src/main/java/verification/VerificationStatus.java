/*
 * Maps each verification outcome to string resource ids for message, title, fallback and action.
 * The constructor's mask decides how fallback and action are resolved, so the passed fallback or
 * action can be overridden. Statuses with mask 4 end with the default fallback and their own
 * action; those with mask 8 keep their given fallback and have no action.
 */
package verification;

import res.Strings;

public enum VerificationStatus {
    /**
     * Mask 4 replaces the null fallback with Strings.defaultFallback and keeps notInstalledAction,
     * since 4 & 8 is 0.
     */
    NOT_INSTALLED(
            Strings.notInstalledMessage,
            Strings.notInstalledTitle,
            null,
            Strings.notInstalledAction,
            4
    ),
    OUTDATED(
            Strings.outdatedMessage,
            Strings.outdatedTitle,
            null,
            Strings.outdatedAction,
            4
    ),
    USER_UNAUTHORIZED(
            Strings.userUnauthorizedMessage,
            Strings.userUnauthorizedTitle,
            null,
            Strings.userUnauthorizedAction,
            4
    ),
    /**
     * Mask 8: 8 & 4 is 0 so genericFallback is kept, and the action resolves to null.
     */
    USER_BANNED(
            Strings.genericMessage,
            Strings.userBannedTitle,
            Strings.genericFallback,
            null,
            8
    ),
    APPLICATION_BANNED(
            Strings.genericMessage,
            Strings.applicationBannedTitle,
            Strings.genericFallback,
            null,
            8
    ),
    ERROR(
            Strings.genericMessage,
            Strings.errorTitle,
            Strings.genericFallback,
            null,
            8
    );

    public static final VerificationStatus.Companion companion = new VerificationStatus.Companion();
    public final int messageId;
    public final int titleId;
    /**
     * Boxed because it may be absent; with the masks used here it ends non-null for every
     * constant.
     */
    public final Integer fallbackId;
    /**
     * Null for USER_BANNED, APPLICATION_BANNED and ERROR, so callers must check before use.
     */
    public final Integer actionId;

    private VerificationStatus(int messageId, int titleId, Integer fallbackId, Integer actionId,
            int mask) {
        // Bit 4 of mask selects the default fallback, bit 8 leaves the action unset
        Integer resolvedFallbackId = (mask & 4) != 0 ? Integer.valueOf(Strings.defaultFallback) : fallbackId;
        Integer resolvedActionId = (mask & 8) != 0 ? null : actionId;
        this.messageId = messageId;
        this.titleId = titleId;
        this.fallbackId = resolvedFallbackId;
        this.actionId = resolvedActionId;

    }

    public static final class Companion {
    }

}
