/*
 * Static helpers that measure a view, place it by one corner using its measured size, convert dp
 * to pixels and hold one process-wide tracking key.
 */
package ads.core;

import android.content.Context;
import android.view.View;

/** Measure and layout helpers for ad views; every one ignores a null view. */
public final class ViewUtils {
    /**
     * Static, so the whole process shares one key and the last value set wins.
     */
    private static String trackingKey;

    private ViewUtils() {}

    /** Measures view with both sizes under the same spec mode. */
    public static void measure(View view, int width, int height, int mode) {
        if (view != null) {
            // Example: width 100 and height 50 with EXACTLY asks for exactly 100 by 50.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        }
    }

    public static void layout(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.layout(left, top, right, bottom);
        }
    }

    /** Places view at its measured size with its top-left corner at (left, top). */
    public static void layoutAtTopLeft(View view, int top, int left) {
        if (view != null) {
            // Uses the measured size, so measure must run first; the arguments come as top, then
            // left.
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    public static void layoutAtTopRight(View view, int top, int right) {
        if (view != null) {
            // Keeps the right edge fixed: measured width 40 with right 200 gives left 160.
            view.layout(right - view.getMeasuredWidth(), top, right, top + view.getMeasuredHeight());
        }
    }

    public static void layoutAtBottomLeft(View view, int bottom, int left) {
        if (view != null) {
            view.layout(left, bottom - view.getMeasuredHeight(), left + view.getMeasuredWidth(), bottom);
        }
    }

    public static void layoutAtBottomRight(View view, int bottom, int right) {
        if (view != null) {
            // Keeps both far edges fixed: a 40 by 30 view with right 200 and bottom 100 spans 160
            // to 200 across and 70 to 100 down.
            view.layout(right - view.getMeasuredWidth(), bottom - view.getMeasuredHeight(), right, bottom);
        }
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, which becomes 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The key under which an ad's extra show stats are kept; null while none is set. */
    public static String getTrackingKey(Context context) {
        return trackingKey;
    }

    public static void setTrackingKey(String key) {
        trackingKey = key;
    }
}
