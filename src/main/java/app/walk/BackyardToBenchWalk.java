/*
 * Sets up the backyard village level. It builds two walk steps, binds each to the level's scene
 * with one link and registers them together through addSteps. A fixed trail animation is served as
 * the next transition.
 */
package app.walk;

import assets.Animations.AnimationAsset;

import app.village.WalkStep;

public final class BackyardToBenchWalk extends VillageLevel {
    private final AnimationAsset trail = new AnimationAsset("walk/transition/backyard_to_bench", true);

    public BackyardToBenchWalk(float f) {
        super(Location.BACKYARD, f);
        WalkStep[] steps = new WalkStep[2];
        WalkStep step0 = new WalkStep(11);
        step0.setScene(getScene());
        step0.setLinks(new WalkStep.Link[]{new WalkStep.Link(4, 2)});
        steps[0] = step0;
        WalkStep stepBench = new WalkStep(15);
        stepBench.setScene(getScene());
        stepBench.setLinks(new WalkStep.Link[]{new WalkStep.Link(4, 1)});
        steps[1] = stepBench;
        // Both steps are passed as one array, in index order.
        addSteps(steps);
    }

    @Override
    public AnimationAsset getNextTransition() {
        return trail;
    }
}
