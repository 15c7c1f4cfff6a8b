/*
 * Describes the bench level. It adds no walk steps and names two transition clips: up to the
 * backyard and down to the tree.
 */
package app.walk;

import assets.Animations.AnimationAsset;

/** The bench level: no walk steps of its own, with trails up to the backyard and down to the tree. */
public final class BenchWalk extends VillageLevel {
    private final AnimationAsset backyardTrail = new AnimationAsset("walk/transition/bench_to_backyard", false);
    private final AnimationAsset treeTrail = new AnimationAsset("walk/transition/bench_to_tree", false);

    /**
     * The argument is the ground depth, passed on to the level as groundZ.
     */
    public BenchWalk(float f) {
        super(Location.BENCH, f);
    }

    @Override
    public AnimationAsset getPreviousTransition() {
        return backyardTrail;
    }

    @Override
    public AnimationAsset getNextTransition() {
        return treeTrail;
    }
}
