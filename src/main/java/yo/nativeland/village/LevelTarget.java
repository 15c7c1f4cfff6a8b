/*
 * Extends a walk step into a target that builds a script for the actor who reaches it. Subclasses
 * supply createScript, and buildScript is the public entry to it. canRun defers to isAvailable,
 * which defers to checkConditions, so overriding checkConditions changes all three; reachability
 * defaults to true. resolveX picks the position: with no targetX set, it keeps the inherited x and
 * adds offsetX; otherwise it uses targetX plus offsetX plus a random draw from offsetRange.
 */
package yo.nativeland.village;

import app.animation.Animation;
import app.script.Script;
import app.village.VillageScript;
import app.village.WalkStep;
import app.walk.VillageLevel;
import kotlin.Pair;
import kotlin.random.Random;
import spine.SpineActor;

/**
 * A walk step that runs a script once the actor is there: a place for an activity. It is
 * available while its conditions hold; the x is the target x plus a random offset in range.
 */
public abstract class LevelTarget extends WalkStep {
    private int priority;
    /**
     * NaN marks that no target x was set, and getHasPosition and resolveX both test for it.
     */
    private float targetX = Float.NaN;
    private float offsetX;
    /**
     * Used only when it holds exactly two elements; any other length is ignored.
     */
    private Float[] offsetRange;
    private boolean exactPosition;
    private boolean exactDirection;
    private boolean keepTarget;

    public LevelTarget() {
    }

    public LevelTarget(float x, VillageLevel.Location level) {
        super(x, level);
    }

    /** At x on the level the animal's spec names. */
    public LevelTarget(float x, Animation.Spec spec) {
        // Only the spec's level is taken from it.
        super(x, spec.getLevel());
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    /** A further x shift. */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /** The range [min, max] a random x offset is drawn from. */
    public void setOffsetRange(Float[] offsetRange) {
        this.offsetRange = offsetRange;
    }

    public void setExactPosition(boolean exactPosition) {
        this.exactPosition = exactPosition;
    }

    public boolean isExactPosition() {
        return exactPosition;
    }

    public void setExactDirection(boolean exactDirection) {
        this.exactDirection = exactDirection;
    }

    public boolean isExactDirection() {
        return exactDirection;
    }

    /** Keep this target while the actor walks to it. */
    public void setKeepTarget(boolean keepTarget) {
        this.keepTarget = keepTarget;
    }

    public boolean getKeepTarget() {
        return keepTarget;
    }

    public boolean checkConditions() {
        return true;
    }

    public boolean isAvailable() {
        return checkConditions();
    }

    /** False when the actor cannot get there; then its script is skipped. */
    public boolean isReachable() {
        return true;
    }

    public boolean canRun(VillageScript script) {
        return isAvailable();
    }

    protected abstract Script createScript(SpineActor actor);

    /** The script the actor runs at the target. */
    public Script buildScript(SpineActor actor) {
        return createScript(actor);
    }

    /** This target, as the key of placement tables. */
    public LevelTarget target() {
        return this;
    }

    public VillageLevel.Location location() {
        // Reports the inherited level id as the location.
        return getLevelId();
    }

    @Override
    public Pair<Integer, Float> resolveX(VillageScript script) {
        // With no target x, the inherited result is kept and offsetX is added to its x.
        if (Float.isNaN(targetX)) {
            Pair<Integer, Float> base = super.resolveX(script);
            return new Pair<>(base.getFirst(), base.getSecond() + offsetX);
        }
        float x = targetX + offsetX;
        // Example: targetX 100, offsetX 10 and range [-5, 5] give an x in [105, 115), because
        // nextFloat is in [0, 1).
        if (offsetRange != null && offsetRange.length == 2) {
            float min = offsetRange[0];
            float max = offsetRange[1];
            x += min + Random.Default.nextFloat() * (max - min);
        }
        // With an explicit target x, the pair's first value is always 0.
        return new Pair<>(0, x);
    }

    @Override
    public boolean getHasPosition() {
        // An explicit target x counts as a position even when the base step has none.
        return !Float.isNaN(targetX) || super.getHasPosition();
    }
}
