/*
 * Describes a walk target and resolves it to world coordinates through the script's village.
 * resolveX and resolveZ choose between a landmark from the location system, an explicit point and
 * a level's ground line, falling back to the actor's own position. Pass-through, precise, loop,
 * speed, ease, delay and links are stored here but play no part in resolving. placeActor and
 * applyTo snap an actor to the resolved point, while prepare only turns it. Subclasses override
 * the resolve methods to aim at moving or current positions.
 */
package app.village;

import app.location.LocationSystem;
import app.walk.LevelRegistry;
import app.walk.VillageLevel;
import geom.Point;
import java.util.Arrays;
import kotlin.Pair;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.pixi.Container;

/**
 * A place an actor walks to: a landmark (by location id) plus an x offset, or a point (x, z), or a
 * point x on a level's ground line; or nowhere (no position: the walker only turns to
 * [direction]). Links say by which directions a walker may go on from here: 1/2 turn, 3 up a
 * level, 4 down.
 */
public class WalkStep {
    /** A way on from a step: a direction (1..4), allowed only when the walker faces [facing] (0 = any). */
    public static class Link {
        private final int direction;
        private final int facing;

        public Link(int direction, int facing) {
            this.direction = direction;
            this.facing = facing;
        }

        public Link(int direction) {
            this(direction, 0);
        }

        public int getDirection() {
            return direction;
        }

        public int getFacing() {
            return facing;
        }

        /**
         * Facing 0 matches every facing; for example, Link(3, 2) matches only a walker facing 2.
         */
        public boolean matches(int f) {
            return facing == 0 || facing == f;
        }

        @Override
        public String toString() {
            return "link(" + direction + (facing == 0 ? "" : ", facing " + facing) + ")";
        }
    }

    public static final int NO_LOCATION = -1;

    /**
     * NO_LOCATION marks the absence of a landmark; any other value is looked up in the location
     * system.
     */
    private int locationId = NO_LOCATION;
    private float x;
    private float z;
    /**
     * hasX and hasZ record whether a point coordinate was given, since 0 is itself a valid x or z.
     */
    private boolean hasX;
    private boolean hasZ;
    /**
     * level is set only by the (x, level) constructor and takes priority in resolveZ; levelId,
     * which setLevelId can change, is the fallback when level is null.
     */
    private VillageLevel.Location level;
    private VillageLevel.Location levelId = VillageLevel.Location.UNDEFINED;
    private Container scene;
    private Link[] links = new Link[0];
    private float offset;
    private float offsetZ;
    private boolean intermediate;
    private boolean passThrough;
    private int direction;
    private boolean precise;
    private boolean fixedZ;
    private boolean loop;
    private float speed;
    private boolean ease;
    private long delay;

    public WalkStep() {
    }

    public WalkStep(int locationId) {
        this.locationId = locationId;
    }

    public WalkStep(float x, float z) {
        this.x = x;
        this.z = z;
        hasX = true;
        hasZ = true;
    }

    /**
     * Sets both level and levelId, so a later setLevelId changes getLevelId and toString but not
     * the ground resolveZ uses.
     */
    public WalkStep(float x, VillageLevel.Location level) {
        this.x = x;
        this.level = level;
        hasX = true;
        levelId = level;
    }

    // Setup

    public void setScene(Container scene) {
        this.scene = scene;
    }

    public Container getScene() {
        return scene;
    }

    /**
     * The array is stored as given, so later changes to it show through links().
     */
    public void setLinks(Link[] links) {
        this.links = links;
    }

    public Link[] links() {
        return links;
    }

    /** Shifts the x along the ground line. */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setOffset(int offset) {
        setOffset((float) offset);
    }

    public float getOffset() {
        return offset;
    }

    /** Shifts the landmark's z. */
    public void setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setIntermediate(boolean intermediate) {
        this.intermediate = intermediate;
    }

    public boolean isIntermediate() {
        return intermediate;
    }

    /** A point walked through without stopping. */
    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    /** The facing at the step (1/2); 0 keeps the walker's. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /** Walk to the point itself, not a random point near it. */
    public void setPrecise(boolean precise) {
        this.precise = precise;
    }

    public boolean isPrecise() {
        return precise;
    }

    /** Keep the z given by [setZ] instead of the ground line. */
    public void setFixedZ(boolean fixedZ) {
        this.fixedZ = fixedZ;
    }

    public void setZ(float z) {
        this.z = z;
        hasZ = true;
    }

    /** Walk to the step again and again. */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean getLoop() {
        return loop;
    }

    public VillageLevel.Location getLevelId() {
        return levelId;
    }

    public void setLevelId(VillageLevel.Location levelId) {
        this.levelId = levelId;
    }

    /** False for a step that only sets a facing. */
    public boolean getHasPosition() {
        // A landmark or an x counts as a position; a z alone, from setZ, does not.
        return locationId != NO_LOCATION || hasX;
    }

    /** Walk speed in world units per second; 0 means the script's. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean getEase() {
        return ease;
    }

    public void setEase(boolean ease) {
        this.ease = ease;
    }

    /** Milliseconds to wait before walking. */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    // Resolving

    /**
     * The x to walk to, with the number of steps to walk it in (0: as many as the distance takes).
     * A landmark gives its x plus the offset; a point its x plus the offset.
     */
    public Pair<Integer, Float> resolveX(VillageScript script) {
        // The landmark wins over a point: with both a location id and an x, the x is ignored.
        if (locationId != NO_LOCATION) {
            // Example: a landmark at x 120 with offset -15 resolves to (0, 105).
            float lx = locations(script).getLocation(locationId).getPosition().getValues()[0];
            return new Pair<>(0, lx + offset);
        }
        if (hasX) {
            return new Pair<>(0, x + offset);
        }
        // With no position, the actor's current x is used without the offset, so the walker stays
        // put.
        return new Pair<>(0, script.getActor().getWorldX());
    }

    /** The z to walk to: a fixed z, a landmark's z (plus offsetZ), a point's z or the level's ground. */
    public float resolveZ(VillageScript script) {
        // fixedZ returns z even when setZ was never called, which gives 0; with a landmark, setZ
        // without fixedZ does not override the landmark's z.
        if (fixedZ || (hasZ && locationId == NO_LOCATION)) {
            return z;
        }
        if (locationId != NO_LOCATION) {
            // offsetZ applies to landmarks and ground lines, but not to a point or a fixed z.
            return locations(script).getLocation(locationId).getPosition().getValues()[1] + offsetZ;
        }
        VillageLevel.Location on = level != null ? level : levelId;
        if (on != VillageLevel.Location.UNDEFINED) {
            // Example: a level whose ground z is 40, with offsetZ 5, resolves to 45.
            return registry(script).getLevel(on).getGroundZ() + offsetZ;
        }
        // With no landmark, point or level, the actor keeps its current z.
        return script.getActor().getWorldZ();
    }

    /** Puts the actor at the step at once, facing its direction when it has one. */
    public void placeActor(Actor actor) {
        // Only a SpineActor carries the script needed for resolving; any other actor, or a step
        // without a position, is only turned.
        VillageScript script = actor instanceof spine.SpineActor ? ((spine.SpineActor) actor).getScript() : null;
        if (script != null && getHasPosition()) {
            actor.setWorldX(resolveX(script).getSecond());
            actor.setWorldZ(resolveZ(script));
        }
        if (direction != 0) {
            actor.setDirection(direction);
        }
    }

    /** Readies the actor to take this step: it faces the step's direction when one is set. */
    public void prepare(Actor actor) {
        if (direction != 0) {
            actor.setDirection(direction);
        }
    }

    /** Puts the actor at the step (see [placeActor]). */
    public void applyTo(Actor actor) {
        placeActor(actor);
    }

    /**
     * Both lookups go through the script's actor's landscape, so they throw when that actor has no
     * village landscape.
     */
    protected LocationSystem locations(VillageScript script) {
        return WalkContextKt.getVillage(script).getLocationSystem();
    }

    protected LevelRegistry registry(VillageScript script) {
        return WalkContextKt.getVillage(script).getLevelRegistry();
    }

    @Override
    public String toString() {
        // The description names the landmark or the x, but not z or the offsets.
        String where = locationId != NO_LOCATION ? "location " + locationId : hasX ? "x " + x : "no position";
        return getClass().getSimpleName() + "(" + where + ", level " + levelId.getAsString() + ", links "
                + Arrays.toString(links) + ")";
    }
}
