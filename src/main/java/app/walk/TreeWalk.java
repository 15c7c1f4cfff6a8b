/*
 * Sets up the tree village level with two walk steps on the level's scene, each with its own
 * offset and one link, registered through addSteps. Unlike the other walks, it overrides both
 * directions, serving one trail as previous and another as next.
 */
package app.walk;

import assets.Animations.AnimationAsset;

import app.village.WalkStep;

public final class TreeWalk extends VillageLevel {
    private final AnimationAsset benchTrail = new AnimationAsset("walk/transition/tree_to_bench", false);
    private final AnimationAsset roadTrail = new AnimationAsset("walk/transition/tree_to_road", false);

    public TreeWalk(float f) {
        super(Location.TREE, f);
        WalkStep[] steps = new WalkStep[2];
        WalkStep step0 = new WalkStep(8);
        step0.setScene(getScene());
        // The two steps differ only in offset (200 here, 600 below) and in their link.
        step0.setOffset(200f);
        step0.setLinks(new WalkStep.Link[]{new WalkStep.Link(3, 2)});
        steps[0] = step0;
        WalkStep step1 = new WalkStep(8);
        step1.setScene(getScene());
        step1.setOffset(600f);
        // This link goes down whatever the facing.
        step1.setLinks(new WalkStep.Link[]{new WalkStep.Link(4, 0)});
        steps[1] = step1;
        addSteps(steps);
    }

    @Override
    public AnimationAsset getPreviousTransition() {
        return benchTrail;
    }

    @Override
    public AnimationAsset getNextTransition() {
        return roadTrail;
    }
}
