// Stand-in for a minified view-compat helper that androidx.core does not publish under this name:
// sets a view's rotation and alpha.
package androidx.core.view;

import android.view.View;

public final class c1_2 {
    private c1_2() {}

    /** Sets the view's rotation (degrees). */
    public static void M0(View view, float rotation) {
        view.setRotation(rotation);
    }

    /** Sets the view's alpha. */
    public static void v0(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
