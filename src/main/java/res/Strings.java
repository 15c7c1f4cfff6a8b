/*
 * Copies the ids of the verification texts from R.string into named int constants. Each constant
 * holds a resource id, not the text, so it must be looked up through Android resources.
 */
package res;

import app.start.R;

/** Verification texts, as string resource ids. */
public final class Strings {
    /**
     * The not installed, outdated and user unauthorized cases each have a message, a title and an
     * action text.
     */
    public static final int notInstalledMessage = R.string.not_installed_message;
    public static final int notInstalledTitle = R.string.not_installed_title;
    public static final int notInstalledAction = R.string.not_installed_action;
    public static final int outdatedMessage = R.string.outdated_message;
    public static final int outdatedTitle = R.string.outdated_title;
    public static final int outdatedAction = R.string.outdated_action;
    public static final int userUnauthorizedMessage = R.string.user_unauthorized_message;
    public static final int userUnauthorizedTitle = R.string.user_unauthorized_title;
    public static final int userUnauthorizedAction = R.string.user_unauthorized_action;
    /**
     * The generic case and the two fallbacks have one text each; the banned cases and the error
     * have only titles.
     */
    public static final int genericMessage = R.string.generic_message;
    public static final int genericFallback = R.string.generic_fallback;
    public static final int defaultFallback = R.string.default_fallback;
    public static final int userBannedTitle = R.string.user_banned_title;
    public static final int applicationBannedTitle = R.string.application_banned_title;
    public static final int errorTitle = R.string.error_title;

    private Strings() {
    }
}
