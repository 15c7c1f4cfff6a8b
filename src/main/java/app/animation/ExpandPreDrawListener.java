/*
 * Animates an expandable block open, once, right before its next draw. onPreDraw unregisters
 * itself and measures how far the root's laid-out height exceeds offset. It shows slideView,
 * expandedView and secondaryView and hides collapsedView. A 250 ms animator then grows the root
 * from offset to that height, pushes slideView down by the same amount, turns the arrow from 180
 * to 0 degrees and fades the views in. On end, resetExpanded returns the root to WRAP_CONTENT,
 * clears the top margin and hides slideView again.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

/**
 * ViewTreeObserver.OnPreDrawListener которая открывает view с анимацией.
 * Предполагает, что поля с вью не нулл
 */
public class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ViewTreeObserver observer;
    private final screen.ViewRegistry.Bindings.ExpandableViews views;
    private final int offset;
    private final Interpolator interpolator;
    /**
     * Bottom margin kept on slideView in every frame and in the reset; the caller supplies it.
     */
    private final int bottomMargin;

    public ExpandPreDrawListener(ViewTreeObserver observer, screen.ViewRegistry.Bindings.ExpandableViews views, int offset, Interpolator interpolator, int bottomMargin) {
        this.observer = observer;
        this.views = views;
        this.offset = offset;
        this.interpolator = interpolator;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the animation starts only once; the isAlive check is needed because a
        // dead observer throws.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        final int collapsedHeight = views.root.getHeight() - offset;
        views.slideView.setVisibility(View.VISIBLE);
        views.collapsedView.setVisibility(View.GONE);
        views.expandedView.setVisibility(View.VISIBLE);
        views.secondaryView.setVisibility(View.VISIBLE);
        ViewCompat.setAlpha(views.expandedView, 1.0f);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(250);
        animator.addUpdateListener(updated -> {
            final Float value = (Float) updated.getAnimatedValue();
            // For a 600 px root with offset 150, value 0.4 gives height 330, top margin 180, arrow
            // at 108 degrees and alpha 0.4.
            views.root.getLayoutParams().height = (int) (offset + collapsedHeight * value);
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) views.slideView.getLayoutParams();
            headerLayoutParams.setMargins(0, (int) (collapsedHeight * value), 0, bottomMargin);
            views.arrowView.setRotation(180 * (1 - value));
            views.collapsedView.setAlpha(value);
            views.expandedView.setAlpha(value);
            views.secondaryView.setAlpha(value);
            views.root.requestLayout();
        });
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish(ExpandPreDrawListener.this);
            }
        });
        animator.start();
        // False skips the current draw pass, and the animator's layout requests drive the
        // following frames.
        return false;
    }

    static void finish(final ExpandPreDrawListener callback) {
        callback.resetExpanded();
    }

    private void resetExpanded() {
        views.root.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) views.slideView.getLayoutParams();
        headerLayoutParams.setMargins(0, 0, 0, bottomMargin);
        views.slideView.setVisibility(View.GONE);
        ViewCompat.setRotation(views.arrowView, 0);
    }
}
