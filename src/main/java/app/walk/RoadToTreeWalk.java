/*
 * Sets up the road village level. It builds two walk steps, binds each to the level's scene with a
 * single link and registers them through addSteps. Its trail animation is served as the previous
 * transition.
 */
package app.walk;

import assets.Animations.AnimationAsset;

import app.village.WalkStep;

public final class RoadToTreeWalk extends VillageLevel {
    private final AnimationAsset trail = new AnimationAsset("walk/transition/road_to_tree", false);

    public RoadToTreeWalk(float f) {
        super(Location.ROAD, f);
        WalkStep[] steps = new WalkStep[2];
        WalkStep stepBench = new WalkStep(0);
        stepBench.setScene(getScene());
        stepBench.setLinks(new WalkStep.Link[]{new WalkStep.Link(3, 1)});
        steps[0] = stepBench;
        WalkStep step1 = new WalkStep(0);
        step1.setScene(getScene());
        step1.setLinks(new WalkStep.Link[]{new WalkStep.Link(3, 2)});
        steps[1] = step1;
        addSteps(steps);
    }

    /**
     * Only this direction is overridden here; getNextTransition stays with VillageLevel.
     */
    @Override
    public AnimationAsset getPreviousTransition() {
        return trail;
    }
}
