/*
 * Animates an expandable block back to its laid-out height, once, right before its next draw.
 * onPreDraw unregisters itself and measures how far the root's height exceeds offset. It then
 * shrinks the root to offset and lifts slideView by that difference. A 300 ms animator then
 * regrows the root, slides slideView down to a zero top margin, turns the arrow to 180 degrees and
 * fades the expanded and secondary views out. When the animator ends, resetCollapsed returns the
 * root to WRAP_CONTENT and sets the final visibility.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

/**
 * ViewTreeObserver.OnPreDrawListener которая закрывает заранее открытое view с анимацией.
 * Предполагает, что поля с вью не нулл
 */
public class CollapsePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ViewTreeObserver observer;
    private final screen.ViewRegistry.Bindings.ExpandableViews views;
    private final int offset;
    private final Interpolator interpolator;

    public CollapsePreDrawListener(ViewTreeObserver observer, screen.ViewRegistry.Bindings.ExpandableViews views, int offset, Interpolator interpolator) {
        this.observer = observer;
        this.views = views;
        this.offset = offset;
        this.interpolator = interpolator;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering comes first so the animation starts only once, and happens only on a live
        // observer because a dead ViewTreeObserver throws when used.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        // Distance to animate, taken from the height laid out for this frame; a 500 px root with
        // offset 100 gives 400.
        final int collapsedHeight = views.root.getHeight() - offset;
        final int bottomMargin = views.bottomView.getHeight();
        views.root.getLayoutParams().height = offset;
        // The cast requires slideView to sit inside a FrameLayout.
        FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) views.slideView.getLayoutParams();
        headerLayoutParams.setMargins(0, -collapsedHeight, 0, bottomMargin);
        views.root.requestLayout();

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(updated -> applyCollapseFrame(collapsedHeight, bottomMargin, updated));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the resting state is
                // applied in both cases.
                finish(CollapsePreDrawListener.this);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Returning false cancels this draw pass, so the frame laid out before these new params is
        // never shown.
        return false;
    }

    static void finish(final CollapsePreDrawListener callback) {
        callback.resetCollapsed();
    }

    /**
     * With the 400 px example, value 0.5 gives height 300 and top margin -200. At value 1 the
     * margin reaches 0, which is why resetCollapsed leaves the margin alone.
     */
    private void applyCollapseFrame(int collapsedHeight, int bottomMargin, ValueAnimator updated) {
        final Float value = (Float) updated.getAnimatedValue();
        views.root.getLayoutParams().height = (int) (collapsedHeight * value + offset);
        FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) views.slideView.getLayoutParams();
        headerLayoutParams.setMargins(0, (int) -(collapsedHeight * (1 - value)), 0, bottomMargin);
        ViewCompat.setRotation(views.arrowView, 180 * value);
        views.expandedView.setAlpha(1 - value);
        views.secondaryView.setAlpha(1 - value);
        views.root.requestLayout();
    }

    private void resetCollapsed() {
        views.root.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        ViewCompat.setRotation(views.arrowView, 180);
        views.expandedView.setVisibility(View.GONE);
        views.secondaryView.setVisibility(View.GONE);
        views.collapsedView.setVisibility(View.VISIBLE);
    }
}
