/*
 * Load tasks each make a spine for a fixed name when started and hand it straight to the callback.
 * The attach methods then wrap a loaded spine in a SpineActor placed at a landmark from the
 * arena's location system, add it to the container and loop idle on track 0.
 */
package app.village

import rs.core.task.Task
import rs.lib.mp.spine.SpineAnimationData
import rs.lib.mp.spine.SpineObject
import spine.SpineActor

/**
 * Loads the village's fixed spines (door, well, stump, tree, its storm layer, the snowman) and
 * sets them into the arena as "*_spn" actors at their landmarks.
 */
class VillageStageHelper(private val arena: VillageArena) {
    /** A task that loads the named spine and hands it to cb when it starts. */
    private fun load(name: String, cb: (SpineObject?) -> Unit): Task = object : Task() {
        // The callback runs before done, so it has the spine before the task finishes; this task
        // never passes null.
        override fun doStart() {
            cb(SpineObject(name, arena.spineContext, SpineAnimationData()))
            done()
        }
    }

    fun loadDoor(cb: (SpineObject?) -> Unit): Task = load("door", cb)
    fun loadWell(cb: (SpineObject?) -> Unit): Task = load("well", cb)
    fun loadStump(cb: (SpineObject?) -> Unit): Task = load("stump", cb)
    fun loadTree(cb: (SpineObject?) -> Unit): Task = load("tree", cb)
    fun loadTreeAdd(cb: (SpineObject?) -> Unit): Task = load("tree_add", cb)
    fun loadSnowman(cb: (SpineObject?) -> Unit): Task = load("snowman", cb)

    /** Wraps the spine in an actor named node at the landmark, idling. */
    private fun attach(spine: SpineObject, node: String, landmark: Int): SpineActor {
        val actor = SpineActor(spine)
        actor.name = node
        // The position comes from the landmark id, so every attach for one id lands on the same
        // point.
        actor.worldPositionXZ = arena.getLocationSystem().getLocation(landmark).getPosition()
        arena.container.addChild(actor)
        spine.setAnimation(0, "idle", true)
        return actor
    }

    fun attachWell(spine: SpineObject) {
        attach(spine, "well_spn", WELL)
    }

    fun attachStump(spine: SpineObject) {
        attach(spine, "stump_spn", STUMP)
    }

    /** The tree leans with the wind on track 1; the arena sets that entry's alpha. */
    fun attachTree(spine: SpineObject): SpineActor {
        val actor = attach(spine, "tree_spn", TREE)
        // Spine plays tracks together, so the lean on track 1 layers over the idle on track 0.
        spine.setAnimation(1, "wind_lean", true)
        return actor
    }

    /** The storm layer over the tree: track 0 plays the storm clips. */
    fun attachTreeAdd(spine: SpineObject) {
        attach(spine, "tree_add_spn", TREE)
    }

    /** Nothing without a snowman spine. */
    fun attachSnowman(spine: SpineObject?) {
        if (spine == null) return
        attach(spine, "snowman_spn", SNOWMAN)
    }

    companion object {
        /**
         * Location ids for getLocation; the tree and its storm layer share TREE.
         */
        private const val WELL = 13
        private const val STUMP = 18
        private const val TREE = 8
        private const val SNOWMAN = 0
    }
}
