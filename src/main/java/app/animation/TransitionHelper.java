/*
 * Builds three reusable transitions and starts them on a view group. It does nothing when
 * BuildChecks.supportsTransitions() is false, and in that case every getter returns null.
 * Transitions are handed out as Object and cast back in animateChange.
 */
package app.animation;

import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

public class TransitionHelper {
    private Transition slowTransition;
    private Transition fastTransition;
    private Transition fadeSet;

    public TransitionHelper() {
        if (BuildChecks.supportsTransitions()) {
            slowTransition = new AutoTransition();
            slowTransition.setDuration(300); // milliseconds

            fastTransition = new AutoTransition();
            fastTransition.setDuration(150); // milliseconds
            fastTransition.setInterpolator(new AccelerateDecelerateInterpolator());

            // Fades out, then fades in; the set's duration is applied to each child fade.
            fadeSet = new TransitionSet()
                    .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                    .addTransition(new Fade(Fade.OUT))
                    .addTransition(new Fade(Fade.IN))
                    .setDuration(300);
        }
    }

    /**
     * Captures the group's current state so that changes made before the next frame animate. The
     * argument must be a Transition, such as one of this class's getters returns, or the cast
     * throws.
     */
    public void animateChange(ViewGroup view, Object transition) {
        if (BuildChecks.supportsTransitions()) {
            TransitionManager.beginDelayedTransition(view, (Transition) transition);
        }
    }

    public Object getSlowTransition() {
        return slowTransition;
    }

    public Object getFadeSet() {
        return fadeSet;
    }

    public Object getFastTransition() {
        return fastTransition;
    }
}
