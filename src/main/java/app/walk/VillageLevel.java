/*
 * Models one walking level of the village. A level holds its location, ground depth, scene node
 * and walk steps, and it belongs to a LevelRegistry. The registry links it to its neighbours:
 * going up leads toward the backyard, going down toward the road. The level's x bounds are not
 * stored; they come from WalkConfig's view width at the ground depth. Edge, exit point, random
 * pick and spot check all build on those bounds.
 */
package app.walk;

import app.village.WalkStep;
import assets.Animations.AnimationAsset;
import common.Directions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import kotlin.random.Random;
import rs.lib.mp.pixi.Container;

/**
 * One walking level of the village: a ground line at depth [groundZ] across the view, its walk
 * steps, and the clips that lead up to the previous level and down to the next one.
 */
public class VillageLevel {
    /** The levels from back (up) to front (down); up is the previous one, down the next. */
    public enum Location {
        /**
         * Has no level in the registry; asking for its level throws.
         */
        UNDEFINED,
        BACKYARD,
        BENCH,
        TREE,
        ROAD;

        public String getAsString() {
            // Lower case, in a fixed locale. For example, BENCH gives "bench", which also names
            // the scene "level_bench".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The x extent of a level. */
    public static final class Bounds {
        /**
         * Holds the left edge, always the negative of max when made by bounds().
         */
        public final float min;
        public final float max;

        Bounds(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }
    }

    private final Location location;
    private final float groundZ;
    private final Container scene = new Container();
    /**
     * Filled only through addSteps and handed out as a read-only view.
     */
    private final List<WalkStep> steps = new ArrayList<>();
    /**
     * Set by LevelRegistry when it adds this level; null until then.
     */
    private LevelRegistry registry;

    public VillageLevel(Location location, float groundZ) {
        this.location = location;
        this.groundZ = groundZ;
        scene.setName("level_" + location.getAsString());
    }

    public Location getLocation() {
        return location;
    }

    public float getGroundZ() {
        return groundZ;
    }

    /** The node the level's transition clips play in. */
    public Container getScene() {
        return scene;
    }

    /** Adds the steps, each taking this level's id and scene. */
    public void addSteps(WalkStep[] list) {
        for (WalkStep step : list) {
            // Each step is bound to this level before it is stored.
            step.setLevelId(location);
            step.setScene(scene);
            steps.add(step);
        }
    }

    public List<WalkStep> steps() {
        return Collections.unmodifiableList(steps);
    }

    /** The clip that leads up to the previous level; null for none. */
    public AnimationAsset getPreviousTransition() {
        return null;
    }

    /** The clip that leads down to the next level; null for none. */
    public AnimationAsset getNextTransition() {
        return null;
    }

    /**
     * Package-private, so only the registry in this package links a level to itself.
     */
    void setRegistry(LevelRegistry registry) {
        this.registry = registry;
    }

    /** The registry the level belongs to. */
    public LevelRegistry levelGraph() {
        if (registry == null) {
            // Throws if called before a registry has added this level.
            throw new IllegalStateException("level " + location.getAsString() + " is in no registry");
        }
        return registry;
    }

    /** The level above, or null. */
    public VillageLevel getUpLevel() {
        return neighbour(Directions.UP);
    }

    /** The level below, or null. */
    public VillageLevel getDownLevel() {
        return neighbour(Directions.DOWN);
    }

    private VillageLevel neighbour(int direction) {
        Location next = levelGraph().nextLevel(location, direction);
        // A location with no level in the registry makes getLevel throw.
        return next == null ? null : levelGraph().getLevel(next);
    }

    /** The x range the view shows on this level's ground line. */
    public Bounds bounds() {
        // Made fresh on each call from groundZ. For example, groundZ 100 gives half 540, so the
        // bounds are -540 to 540.
        float half = WalkConfig.INSTANCE.getBounds().viewportHalfWidth(groundZ);
        return new Bounds(-half, half);
    }

    /** The edge a walker moving toward side comes in by: the left one for 1, the right one for 2. */
    public float edge(int side) {
        // Any side other than RIGHT, including UP and DOWN, gives the right edge.
        return side == Directions.RIGHT ? bounds().min : bounds().max;
    }

    /** Where a walk out on side turns away from the ground line: 150 inside that edge. */
    public float exitX(int side) {
        // For example, with max 540, RIGHT gives 390 and LEFT gives -390. UP and DOWN give 0,
        // since their sign is 0.
        return Directions.sign(side) * (bounds().max - 150f);
    }

    /** A random x on the ground line, in the half ahead of a walker facing dir. */
    public float pickX(int dir) {
        Bounds b = bounds();
        // The distance from the centre runs from 0 up to max. Any dir other than LEFT picks the
        // right half.
        float half = Random.Default.nextFloat() * b.max;
        return dir == Directions.LEFT ? -half : half;
    }

    /** True when the spot (x, z) lies within this level's bounds. */
    public boolean canUse(geom.Point spot) {
        float x = spot.getValues()[0];
        // Only x is tested; the spot's depth is not checked. Both ends of the range count as
        // inside.
        return x >= bounds().min && x <= bounds().max;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + location.getAsString() + ", z " + groundZ + ")";
    }
}
