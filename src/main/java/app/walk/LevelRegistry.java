/*
 * Builds the four walking levels, indexed by location. It also answers the order questions between
 * them: the neighbour up or down, and the distance.
 */
package app.walk;

import app.location.LocationSystem;
import common.Directions;
import java.util.EnumMap;
import java.util.Map;

/** The village's four walking levels, back to front: backyard, bench, tree, road. */
public class LevelRegistry {
    /**
     * Back to front. Going up lowers the index and going down raises it.
     */
    private static final VillageLevel.Location[] ORDER = {
            VillageLevel.Location.BACKYARD,
            VillageLevel.Location.BENCH,
            VillageLevel.Location.TREE,
            VillageLevel.Location.ROAD,
    };

    private final Map<VillageLevel.Location, VillageLevel> levels = new EnumMap<>(VillageLevel.Location.class);

    public LevelRegistry() {
        // Each depth comes from the location system, so the levels' ground lines follow its
        // layout.
        add(new BackyardToBenchWalk(LocationSystem.BACKYARD_Z));
        add(new BenchWalk(LocationSystem.BENCH_Z));
        add(new TreeWalk(LocationSystem.TREE_Z));
        add(new RoadToTreeWalk(LocationSystem.ROAD_Z));
    }

    private void add(VillageLevel level) {
        // The registry is set before the level is stored, so the level's neighbour lookups work
        // from the start. A second level for the same location would replace the first.
        level.setRegistry(this);
        levels.put(level.getLocation(), level);
    }

    /** Throws for UNDEFINED. */
    public VillageLevel getLevel(VillageLevel.Location location) {
        VillageLevel level = levels.get(location);
        if (level == null) {
            // UNDEFINED is never added, so asking for it always throws here.
            throw new IllegalArgumentException("no level " + location.getAsString());
        }
        return level;
    }

    /** The level up (3) or down (4) from location; null past the back or the front. */
    public VillageLevel.Location nextLevel(VillageLevel.Location location, int direction) {
        int i = indexOf(location);
        // An unknown location, or a direction other than UP or DOWN, gives null.
        if (i < 0 || !Directions.isValid(direction)) {
            return null;
        }
        // For example, BENCH (index 1) going UP gives index 0, BACKYARD. BACKYARD going UP gives
        // -1, which is null.
        int j = direction == Directions.UP ? i - 1 : i + 1;
        return j >= 0 && j < ORDER.length ? ORDER[j] : null;
    }

    /** Levels between a and b (0 for the same level). */
    public int distance(VillageLevel.Location a, VillageLevel.Location b) {
        // For example, BACKYARD to ROAD is 3.
        return Math.abs(indexOf(a) - indexOf(b));
    }

    private static int indexOf(VillageLevel.Location location) {
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i] == location) {
                return i;
            }
        }
        return -1;
    }
}
