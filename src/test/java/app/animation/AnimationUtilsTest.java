/*
 * Checks the transition helper's prebuilt transitions, its animateChange on a live view tree, and
 * VibratorUtil against the shadow vibrator. The animation test sets up a real Activity under
 * Robolectric, so the pre-draw pass that starts a transition actually runs when the main looper
 * idles.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {
    @Test
    public void helperBuildsSlowFastAndSequentialFadeTransitions() {
        TransitionHelper helper = new TransitionHelper();
        // The slow transition lasts 300 ms; the fast one lasts 150 ms with accelerate-decelerate
        // easing.
        assertEquals(300, ((Transition) helper.getSlowTransition()).getDuration());
        Transition fast = (Transition) helper.getFastTransition();
        assertEquals(150, fast.getDuration());
        assertTrue(fast.getInterpolator() instanceof AccelerateDecelerateInterpolator);
        TransitionSet fade = (TransitionSet) helper.getFadeSet();
        // Sequential ordering means the fade-out ends before the 300 ms second transition starts.
        assertEquals(TransitionSet.ORDERING_SEQUENTIAL, fade.getOrdering());
        assertEquals(2, fade.getTransitionCount());
        assertEquals(Fade.OUT, ((Fade) fade.getTransitionAt(0)).getMode());
        assertEquals(300, fade.getTransitionAt(1).getDuration());
    }

    @Test
    public void animateChangeRunsTheTransitionOnTheNextDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        root.addView(child, new FrameLayout.LayoutParams(50, 50));
        activity.setContentView(root);
        // Lets the first layout and draw finish, so the tree is laid out before the change is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();

        TransitionHelper helper = new TransitionHelper();
        boolean[] started = {false};
        ((Transition) helper.getFastTransition()).addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                started[0] = true;
            }
        });
        helper.animateChange(root, helper.getFastTransition());
        // The change comes after animateChange, which captures the start state; the transition
        // then starts on the next draw.
        child.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
        // A non-transition argument fails with ClassCastException instead of being ignored.
        assertThrows(ClassCastException.class, () -> helper.animateChange(root, "fade"));
    }

    @Test
    public void vibratorFollowsTheHardware() {
        Context context = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // hasVibrator follows the shadow's hardware flag each time it is called.
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(VibratorUtil.hasVibrator(context));
        shadowOf(vibrator).setHasVibrator(true);
        assertTrue(VibratorUtil.hasVibrator(context));
    }
}
