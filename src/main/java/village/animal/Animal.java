/*
 * Extends the spine actor with village state: its level, pose, activities and current walk script,
 * all plain fields that scripts set. Level lookups go through the village landscape's level
 * registry. doStageAdded fills in a name, a spine and the road level for an animal that arrives
 * without them.
 */
package village.animal;

import app.actions.ScriptAction;
import app.script.Script;
import app.village.VillageLandscape;
import app.walk.LevelRegistry;
import app.walk.VillageLevel;
import spine.SpineActor;
import village.PoseAction;
import view.LandscapeView;

/**
 * An animal of the village: it walks on one level at a time (its [levelId]), stands or sits, and
 * leaves the view by its edges.
 */
public class Animal extends SpineActor {
    /** Milliseconds a hidden walk from one level to the next takes. */
    public static final long LEVEL_TRANSITION_MS = 4000L;

    private final LandscapeView view;
    private VillageLevel.Location levelId = VillageLevel.Location.UNDEFINED;
    private AnimalPose pose = AnimalPose.STAND;
    private String activity;
    private String goingActivity;
    private Script walkScript;

    public Animal(LandscapeView view) {
        this.view = view;
    }

    public LandscapeView getView() {
        return view;
    }

    public VillageLevel.Location getLevelId() {
        return levelId;
    }

    public void setLevelId(VillageLevel.Location levelId) {
        this.levelId = levelId;
    }

    public void setLevel(VillageLevel.Location location) {
        // Changes only the level id; worldZ stays where it is, unlike with setTrack.
        setLevelId(location);
    }

    /** Puts the animal on the level's ground line. */
    public void setTrack(VillageLevel.Location location) {
        setLevel(location);
        // The level must be set first, because getLevel reads levelId.
        setWorldZ(getLevel().getGroundZ());
    }

    /** The level the animal is on; throws while it is UNDEFINED. */
    public VillageLevel getLevel() {
        return registry().getLevel(levelId);
    }

    private LevelRegistry registry() {
        // The cast needs the animal's landscape to be a VillageLandscape; anywhere else it throws
        // ClassCastException.
        return ((VillageLandscape) getLandscape()).getArena().getLevelRegistry();
    }

    public AnimalPose getPose() {
        return pose;
    }

    /** Takes the pose at once. */
    public void setPose(AnimalPose pose) {
        // No clip plays; the PoseAction from createPoseTask plays one and then sets the pose
        // through this.
        this.pose = pose;
    }

    /** The activity the animal is in; null for none. */
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /** The activity the animal walks to; null for none. */
    public String getGoingActivity() {
        return goingActivity;
    }

    public void setGoingActivity(String goingActivity) {
        this.goingActivity = goingActivity;
    }

    /** The walk script's child now running, or null. */
    public Script getWalkScript() {
        return walkScript;
    }

    public void setScript(Script script) {
        walkScript = script;
    }

    /** Loaded and in the scene. */
    public boolean isReady() {
        // Both are needed; DogScript waits for this before it wanders.
        return getSpineObject() != null && isAttached();
    }

    /** Milliseconds the hidden walk to the level takes: per level passed. */
    public long transitionDuration(VillageLevel.Location to) {
        // E.g. a distance of 2 levels gives 2 × 4000 = 8000 ms.
        return registry().distance(levelId, to) * LEVEL_TRANSITION_MS;
    }

    /** On the stage the animal gets its spine, named after its kind ("dog") unless named, and a level. */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        if (getName() == null) {
            // Lower-cases the simple class name with the ROOT locale, so Tractor gives "tractor".
            setName(getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT));
        }
        // The name is set first because the spine is created from it; an existing spine is kept.
        if (getSpineObject() == null) {
            setContent(new rs.lib.mp.spine.SpineObject(getName()));
        }
        if (levelId == VillageLevel.Location.UNDEFINED) {
            // An animal new to the village starts on the road.
            setTrack(VillageLevel.Location.ROAD);
        }
    }

    public ScriptAction createPoseTask(AnimalPose pose) {
        // A PoseAction that plays the change clip and sets the pose when it finishes.
        return new PoseAction(pose);
    }
}
