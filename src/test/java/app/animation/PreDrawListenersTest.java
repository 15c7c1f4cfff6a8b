/*
 * Drives the expand and collapse pre-draw listeners over six child views of 100 by 50, laid out in
 * a 200 by 500 root. Each run registers the listener, fires one pre-draw pass, then advances the
 * main looper by 500 ms so the animation reaches its end. The assertions check the final layout
 * params, visibility, alpha and arrow rotation.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import screen.ViewRegistry.Bindings.ExpandableViews;

@RunWith(RobolectricTestRunner.class)
public class PreDrawListenersTest {
    private ExpandableViews views() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View[] parts = new View[6];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new View(root.getContext());
            root.addView(parts[i], new FrameLayout.LayoutParams(100, 50));
        }
        // Measure and layout are done by hand because the root is never attached to a window.
        root.setLayoutParams(new FrameLayout.LayoutParams(200, 500));
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 500);
        return new ExpandableViews(root, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
    }

    /** Runs the listener through the observer's pre-draw, then the animation to its end. */
    private static void run(ViewTreeObserver observer, ViewTreeObserver.OnPreDrawListener listener) {
        observer.addOnPreDrawListener(listener);
        // dispatchOnPreDraw returns false if any listener cancels the draw, so the listener must
        // let this pass through.
        assertTrue("draw pass cancelled", observer.dispatchOnPreDraw());
        // 500 ms of looper time lets the posted animation frames run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void expandShowsExpandedViewsAndEndsAtWrapContentOnce() {
        ExpandableViews v = views();
        ViewTreeObserver observer = v.root.getViewTreeObserver();
        // The last argument, 7, shows up as the slide view's final bottom margin.
        run(observer, new ExpandPreDrawListener(observer, v, 100, new LinearInterpolator(), 7));
        // Ending at WRAP_CONTENT lets the root size to its content once the animation is over.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.root.getLayoutParams().height);
        FrameLayout.LayoutParams slide = (FrameLayout.LayoutParams) v.slideView.getLayoutParams();
        assertEquals(0, slide.topMargin);
        assertEquals(7, slide.bottomMargin);
        assertEquals(View.GONE, v.slideView.getVisibility());
        assertEquals(View.GONE, v.collapsedView.getVisibility());
        assertEquals(View.VISIBLE, v.secondaryView.getVisibility());
        assertEquals(1f, v.expandedView.getAlpha(), 0f);
        assertEquals(0f, v.arrowView.getRotation(), 0f);

        // Showing the collapsed view and firing another pre-draw checks that the listener ran only
        // once; a second run would hide the view again.
        v.collapsedView.setVisibility(View.VISIBLE);
        observer.dispatchOnPreDraw();
        assertEquals(View.VISIBLE, v.collapsedView.getVisibility());
    }

    @Test
    public void collapseFadesOutAndLeavesOnlyCollapsedView() {
        ExpandableViews v = views();
        // Starts as if expanded, with the collapsed view gone, so the final state shows the
        // collapse brought it back.
        v.collapsedView.setVisibility(View.GONE);
        ViewTreeObserver observer = v.root.getViewTreeObserver();
        run(observer, new CollapsePreDrawListener(observer, v, 100, new LinearInterpolator()));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.root.getLayoutParams().height);
        // The slide view's bottom margin ends at 50, one child's height.
        assertEquals(50, ((FrameLayout.LayoutParams) v.slideView.getLayoutParams()).bottomMargin);
        // The arrow ends at 180 degrees here, against 0 after an expand.
        assertEquals(180f, v.arrowView.getRotation(), 0f);
        assertEquals(0f, v.expandedView.getAlpha(), 0f);
        assertEquals(View.GONE, v.expandedView.getVisibility());
        assertEquals(View.GONE, v.secondaryView.getVisibility());
        assertEquals(View.VISIBLE, v.collapsedView.getVisibility());
    }
}
